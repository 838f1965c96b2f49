/*
 * Fills a LazyRow with the category filters. It adds one CategoryFilterItem entry first, then one
 * ProdutoCategoryChipItem for each category read from categoriasState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

internal class ProdutoCategoryRowContent(
    private val filtroCategoriaState: MutableState<Long?>,
    private val produtosState: MutableState<List<Produto>>,
    private val categoriasState: MutableState<List<ProdutoCategoria>>
) {

    operator fun invoke(lazyRow: LazyListScope) {
        lazyRow.item {
            CategoryFilterItem(filtroCategoriaState, produtosState)(this)
        }
        // The category list is read once, and this same list supplies the item count, the content
        // types and each chip, so the indexes line up.
        val items = readCategorias(categoriasState)
        // A null key leaves items keyed by position, and ProdutoNoContentType gives every chip a
        // null content type.
        lazyRow.items(
            count = items.size,
            key = null,
            contentType = ProdutoContentTypeLambda(ProdutoNoContentType, items),
            itemContent = { index ->
                ProdutoCategoryChipItem(items, produtosState, filtroCategoriaState)
                    .invoke(this, index)
            }
        )
    }
}
