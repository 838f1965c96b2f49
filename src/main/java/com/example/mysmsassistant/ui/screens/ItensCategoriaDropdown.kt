/*
 * Composable menu body that shows one item per category, and choosing an item records its id in
 * shared state and closes the dropdown.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ProdutoCategoria

class ItensCategoriaDropdown(
    private val categorias: List<ProdutoCategoria>,
    private val catId: MutableState<Long>,
    private val catExpanded: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Items follow list order, and an empty categorias list gives an empty menu. A click
        // stores the category id first and then clears catExpanded, which closes the menu.
        categorias.forEach { cat ->
            DropdownMenuItem(
                text = { Text(cat.nome) },
                onClick = {
                    catId.value = cat.id
                    catExpanded.value = false
                }
            )
        }
    }
}
