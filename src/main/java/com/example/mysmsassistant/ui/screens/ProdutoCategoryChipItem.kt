/*
 * Draws one category filter chip in a lazy row. Its label shows the category and how many products
 * belong to it. It is shown as selected when the current filter value equals this category's id.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

internal class ProdutoCategoryChipItem(
    private val items: List<ProdutoCategoria>,
    private val produtosState: MutableState<List<Produto>>,
    private val filtroCategoriaState: MutableState<Long?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val categoria = items[i]
        // Counts the products whose categoriaId matches this category. For example, three products
        // with categoriaId 5 give 3 for category 5, and no matches give 0.
        val totalCategoria = readProdutos(produtosState).count { it.categoriaId == categoria.id }
        val filtroCategoria = readFiltroCategoria(filtroCategoriaState)
        // Clicking delegates to CategoryFilterToggle with this category and the shared filter
        // state.
        FilterChip(
            selected = filtroCategoria == categoria.id,
            onClick = CategoryFilterToggle(categoria, filtroCategoriaState),
            label = { CategoryLabel(categoria, totalCategoria)() }
        )
    }
}
