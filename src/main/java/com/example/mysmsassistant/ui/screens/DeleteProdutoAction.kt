/*
 * Click handler that deletes one product. Each call launches a coroutine in the given scope on the
 * IO dispatcher, which runs DeleteProdutoCoroutine to delete the row and reload the product and
 * category states.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeleteProdutoAction(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val produto: Produto,
    private val produtosState: MutableState<List<Produto>>,
    private val categoriasState: MutableState<List<ProdutoCategoria>>
) : () -> Unit {

    override fun invoke() {
        // The call returns at once, before the delete has run, and every click launches its own
        // independent deletion.
        scope.launch(Dispatchers.IO) {
            DeleteProdutoCoroutine(db, produto, scope, produtosState, categoriasState).invoke()
        }
    }
}
