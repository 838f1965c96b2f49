/*
 * Saves the product held in the form states to the database, then removes the handled item from
 * the pending list on the main thread.
 */
package com.example.mysmsassistant.ui.screens

internal class SaveProdutoCoroutine(
    private val db: com.example.mysmsassistant.basededados.DatabaseHelper,
    private val refProd: androidx.compose.runtime.MutableState<String>,
    private val catId: androidx.compose.runtime.MutableState<Long>,
    private val nomeProd: androidx.compose.runtime.MutableState<String>,
    private val precoProd: androidx.compose.runtime.MutableState<String>,
    private val itensPendentes: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ItemUI>>,
    private val item: com.example.mysmsassistant.models.ItemUI,
    private val showAddProduto: androidx.compose.runtime.MutableState<com.example.mysmsassistant.models.ItemUI?>
) {
    suspend fun save() {
        db.ensureProdutosTables()
        // A price that fails to parse, such as blank or "12,5", is stored as 0.0, and the product
        // is always saved as active.
        db.saveProduto(
            com.example.mysmsassistant.models.Produto(
                referencia = refProd.value, 
                categoriaId = catId.value,
                nome = nomeProd.value, 
                precoBase = precoProd.value.toDoubleOrNull() ?: 0.0, 
                ativo = true
            )
        )
        // Runs only after saveProduto returns, so a failing save leaves the item pending.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            RemoveItemFromPendingList(itensPendentes, item, showAddProduto).removeItem()
        }
    }
}
