/*
 * Suspend wrapper that passes its scope, database helper and both list states to reloadProdutos.
 * DeleteProdutoCoroutine invokes it on the main dispatcher after the delete.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.CoroutineScope

internal class ReloadProdutosCoroutine(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val produtosState: MutableState<List<Produto>>,
    private val categoriasState: MutableState<List<ProdutoCategoria>>
) {

    suspend operator fun invoke() {
        reloadProdutos(scope, db, produtosState, categoriasState)
    }
}
