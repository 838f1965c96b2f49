/*
 * Composable label for a category chip that shows the category name and a count supplied by the
 * caller, formatted through a string resource.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ProdutoCategoria

internal class CategoryLabel(
    private val cat: ProdutoCategoria,
    private val count: Int
) {
    @Composable
    operator fun invoke() {
        Text(stringResource(R.string.ps_category_with_count, cat.nome, count))
    }
}
