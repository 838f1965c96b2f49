/*
 * Callable click handler that passes the nota dialog state and true to setShowNotaDialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowNotaDialogAction(private val showNotaDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowNotaDialog(showNotaDialog, true)
    }
}
