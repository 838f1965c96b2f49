/*
 * Renders the product card at index i in a lazy list. The card's edit callback stores that product
 * in showEditDialogState through ShowEditDialogAction. Its delete callback starts
 * DeleteProdutoAction with the shared scope, database and list states.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.CoroutineScope

internal class ProdutoCardItem(
    private val items: List<Produto>,
    private val showEditDialogState: MutableState<Produto?>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val produtosState: MutableState<List<Produto>>,
    private val categoriasState: MutableState<List<ProdutoCategoria>>
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        // i must be a valid index into items; an out-of-range index throws
        // IndexOutOfBoundsException.
        val produto = items[i]
        // Both callbacks are new objects on every recomposition, and each is bound to this card's
        // product.
        ProdutoCard(
            produto = produto,
            onEditar = ShowEditDialogAction(produto, showEditDialogState),
            onEliminar = DeleteProdutoAction(scope, db, produto, produtosState, categoriasState)
        )
    }
}
