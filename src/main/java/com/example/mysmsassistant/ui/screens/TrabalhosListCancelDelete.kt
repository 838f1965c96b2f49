package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// TrabalhosListCancelDelete
// Fecha o dialog de eliminacao sem alterar dados.
internal class TrabalhosListCancelDelete(
    private val showDeleteDialog: MutableState<Long?>,
) : () -> Unit {
    /**
     * Only closes the dialog; nothing is deleted or reloaded.
     */
    override fun invoke() {
        setShowDeleteDialog(showDeleteDialog, null)
    }
}
