/*
 * Removes a pending item and moves the add-product prompt to whichever pending item is now first.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

class RemoverItemPendenteAction(
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI?>,
) : () -> Unit {
    override fun invoke() {
        // Matching is by descricao, so every pending item with the same description is removed.
        itensPendentes.value = itensPendentes.value.filter { it.descricao != item.descricao }
        // This reads the already filtered list, so the prompt becomes null once no items remain.
        showAddProduto.value = itensPendentes.value.firstOrNull()
    }
}
