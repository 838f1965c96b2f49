/*
 * Renders the "all products" filter chip. It shows as selected while no category filter is set,
 * tapping it clears the shared category filter, and its label shows the size of the current
 * product list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Produto

internal class CategoryFilterItem(
    private val filtroCategoria: MutableState<Long?>,
    private val produtos: MutableState<List<Produto>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        FilterChip(
            selected = filtroCategoria.value == null,
            onClick = { filtroCategoria.value = null },
            label = { Text(stringResource(R.string.all_products_count, produtos.value.size)) }
        )
    }
}
