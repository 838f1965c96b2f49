/*
 * Closes the clear-database dialog and empties its typed confirmation text, so the dialog starts
 * blank when reopened.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelClearDatabaseAction(
    private val showClearDbDialog: MutableState<Boolean>,
    private val confirmText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showClearDbDialog.value = false
        confirmText.value = ""
    }
}
