/*
 * Packs the product-save inputs into a no-argument callback; invoking it launches a coroutine in
 * the given scope that passes the form state, pending list and dialog state to
 * salvarProdutoSugestao.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class LaunchSaveProduto(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val refProd: MutableState<String>,
    private val catId: MutableState<Long>,
    private val nomeProd: MutableState<String>,
    private val precoProd: MutableState<String>,
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI?>
) : () -> Unit {
    /**
     * Returns at once while the save runs asynchronously, so callers must not assume the save has
     * finished when invoke returns.
     */
    override fun invoke() {
        // Runs on the IO dispatcher so the database write stays off the main thread;
        // salvarProdutoSugestao then updates Compose state from that thread.
        scope.launch(Dispatchers.IO) {
            // Passes the state holders, not their values, so the fields are read only when the
            // coroutine runs.
            salvarProdutoSugestao(
                db = db,
                refProd = refProd,
                catId = catId,
                nomeProd = nomeProd,
                precoProd = precoProd,
                itensPendentes = itensPendentes,
                item = item,
                showAddProduto = showAddProduto
            )
        }
    }
}
