/*
 * Closes the delete confirmation dialog by setting the pending id to null; nothing is deleted.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class DismissDeleteDialogAction(private val showDeleteDialog: MutableState<Long?>) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = null
    }
}
