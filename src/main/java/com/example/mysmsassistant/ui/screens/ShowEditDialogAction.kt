/*
 * Edit callback for one product card. Each call passes that product and showEditDialogState to
 * writeShowEditDialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Produto

internal class ShowEditDialogAction(
    private val produto: Produto,
    private val showEditDialogState: MutableState<Produto?>
) : () -> Unit {

    override fun invoke() {
        writeShowEditDialog(showEditDialogState, produto)
    }
}
