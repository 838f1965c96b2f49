/*
 * Drops an item from the pending list and shows the next one.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

private class RemoveItemPendente(
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI?>
) : () -> Unit {
    override fun invoke() {
        // Matches by descricao, so duplicates with that description are also removed.
        itensPendentes.value = itensPendentes.value.filter { it.descricao != item.descricao }
        // Null once the list is empty.
        showAddProduto.value = itensPendentes.value.firstOrNull()
    }
}
