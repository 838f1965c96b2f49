/*
 * Save callback that runs salvarProdutoSugestao on a background coroutine. It passes the
 * MutableState holders themselves rather than their current values, so that function reads
 * whatever the form fields contain when it runs. It can also update the pending list and the
 * prompt.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SalvarProdutoAction(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val refProd: MutableState<String>,
    private val catId: MutableState<Long>,
    private val nomeProd: MutableState<String>,
    private val precoProd: MutableState<String>,
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI?>,
) : () -> Unit {
    override fun invoke() {
        // Dispatchers.IO moves the call, which receives db, off the main thread. invoke returns at
        // once, before the save completes, so callers cannot rely on the save being finished.
        scope.launch(Dispatchers.IO) {
            salvarProdutoSugestao(
                db,
                refProd,
                catId,
                nomeProd,
                precoProd,
                itensPendentes,
                item,
                showAddProduto
            )
        }
    }
}
