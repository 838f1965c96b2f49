/*
 * Click handler for one category chip that switches the shared filter between that category's id
 * and null.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ProdutoCategoria

internal class CategoryFilterToggle(
    private val cat: ProdutoCategoria,
    private val filtroCategoria: MutableState<Long?>
) : () -> Unit {
    /**
     * With the filter at 3 and cat.id 7, the filter becomes 7, and a second click sets it back to
     * null.
     */
    override fun invoke() {
        // Selecting the already active category clears the filter
        filtroCategoria.value = if (filtroCategoria.value == cat.id) null else cat.id
    }
}
