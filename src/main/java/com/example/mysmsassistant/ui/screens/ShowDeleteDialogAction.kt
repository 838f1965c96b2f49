/*
 * Callable click handler that passes the delete dialog state and true to setShowDeleteDialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowDeleteDialog(showDeleteDialog, true)
    }
}
