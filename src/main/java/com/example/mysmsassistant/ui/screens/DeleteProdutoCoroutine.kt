/*
 * Deletes one product by its id and then reloads the product and category states. The delete runs
 * in the caller's context (IO when DeleteProdutoAction starts it), and the reload runs on the main
 * dispatcher.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteProdutoCoroutine(
    private val db: DatabaseHelper,
    private val produto: Produto,
    private val scope: CoroutineScope,
    private val produtosState: MutableState<List<Produto>>,
    private val categoriasState: MutableState<List<ProdutoCategoria>>
) {

    suspend operator fun invoke() {
        // The reload only starts after this call returns, so it reads the database after the
        // delete.
        db.deleteProduto(produto.id)
        withContext(Dispatchers.Main) {
            ReloadProdutosCoroutine(scope, db, produtosState, categoriasState).invoke()
        }
    }
}
