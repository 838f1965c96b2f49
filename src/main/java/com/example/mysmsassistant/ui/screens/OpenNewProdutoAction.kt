/*
 * Opens the product edit dialog for a new product by setting its state to a default-constructed
 * Produto.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Produto

internal class OpenNewProdutoAction(
    private val showEditDialog: MutableState<Produto?>
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = Produto()
    }
}
