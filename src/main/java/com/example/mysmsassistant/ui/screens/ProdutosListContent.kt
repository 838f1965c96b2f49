/*
 * Builds the body of a lazy list, with one row per filtered product and a single footer item after
 * them. Each row gets the edit-dialog state, the scope, the database helper and both shared lists,
 * so actions started from a row can use them.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

import kotlinx.coroutines.CoroutineScope

internal class ProdutosListContent(
    private val filtrados: List<Produto>, private val showEditDialog: MutableState<Produto?>,
    private val scope: CoroutineScope, private val db: DatabaseHelper,
    private val produtos: MutableState<List<Produto>>,
    private val categorias: MutableState<List<ProdutoCategoria>>
) : Function1<LazyListScope, Unit> {
    /**
     * The list whose content this object is calls it with its LazyListScope. The filtrados list is
     * fixed when the object is built, so a different filter needs a new instance.
     */
    override fun invoke(listScope: LazyListScope) {
        val list = filtrados
        // Keying rows with ProdutoIdKey lets Compose keep each row's state with its product when
        // the filtered list is reordered or shrinks.
        listScope.items(
            list,
            key = ProdutoIdKey
        ) { produto ->
            ProdutosListItemContent(
                produto = produto, showEditDialog = showEditDialog,
                scope = scope, db = db, produtos = produtos, categorias = categorias
            )
        }
        // Trailing item shown after the product rows
        listScope.item { ProdutosListFooter() }
    }
}
