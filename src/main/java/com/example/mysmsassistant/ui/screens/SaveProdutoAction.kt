/*
 * Saves a product through the database helper after asking it to ensure the product tables exist.
 * It then clears the edit-dialog state on the main thread and reloads the shared lists.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveProdutoAction(
    private val db: DatabaseHelper, private val produto: Produto,
    private val showEditDialog: MutableState<Produto?>, private val scope: CoroutineScope,
    private val produtos: MutableState<List<Produto>>,
    private val categorias: MutableState<List<ProdutoCategoria>>
) {
    suspend operator fun invoke() {
        // Table setup is requested before the save, so saveProduto runs after ensureProdutosTables
        // has been called.
        db.ensureProdutosTables()
        db.saveProduto(produto)
        withContext(Dispatchers.Main) {
            // Setting this to null leaves no product selected for editing before the reload
            // starts.
            showEditDialog.value = null
            reloadProdutos(scope, db, produtos, categorias)
        }
    }
}
