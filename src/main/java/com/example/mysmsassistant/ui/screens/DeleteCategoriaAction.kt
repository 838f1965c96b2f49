/*
 * Deletes the product category with the given id through the database helper, then switches to the
 * main thread and passes the shared product and category states to reloadProdutos.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteCategoriaAction(
    private val db: DatabaseHelper, private val id: Long,
    private val scope: CoroutineScope,
    private val produtos: MutableState<List<Produto>>,
    private val categorias: MutableState<List<ProdutoCategoria>>
) {
    suspend operator fun invoke() {
        db.deleteProdutoCategoria(id)
        // The delete runs on whatever dispatcher called invoke, and only the reload call is moved
        // to Main.
        withContext(Dispatchers.Main) {
            reloadProdutos(scope, db, produtos, categorias)
        }
    }
}
