/*
 * Closes the column-deletion dialog and empties the column selection, so the dialog starts with
 * nothing checked when reopened.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelDeleteColumnsAction(
    private val showDelColumnsDialog: MutableState<Boolean>,
    private val selectedColumnsToDel: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        showDelColumnsDialog.value = false
        selectedColumnsToDel.value = emptySet()
    }
}
