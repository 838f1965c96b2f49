/*
 * Removes one item from the pending list and moves the add-product prompt on to the next one.
 */
package com.example.mysmsassistant.ui.screens

internal class RemoveItemFromPendingList(
    private val itensPendentes: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ItemUI>>,
    private val item: com.example.mysmsassistant.models.ItemUI,
    private val showAddProduto: androidx.compose.runtime.MutableState<com.example.mysmsassistant.models.ItemUI?>
) {
    fun removeItem() {
        // Matching by descricao drops every pending entry with that text.
        itensPendentes.value = itensPendentes.value.filter { it.descricao != item.descricao }
        // When nothing is left pending, this is set to null.
        showAddProduto.value = itensPendentes.value.firstOrNull()
    }
}
