/*
 * Lists one dropdown entry per category; picking one stores its id in catId and closes the menu by
 * clearing catExpanded.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ProdutoCategoria

private class CategoriaMenu(
    private val categorias: List<ProdutoCategoria>,
    private val catId: MutableState<Long>,
    private val catExpanded: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        categorias.forEach { categoria ->
            DropdownMenuItem(
                text = { Text(categoria.nome) },
                onClick = {
                    catId.value = categoria.id
                    catExpanded.value = false
                }
            )
        }
    }
}
