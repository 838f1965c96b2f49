/*
 * Cancels the add-column dialog by hiding it and clearing the typed name, so reopening starts
 * empty.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelAddColumnAction(
    private val showAddColumnDialog: MutableState<Boolean>,
    private val newColumnName: MutableState<String>
) : () -> Unit {
    override fun invoke() { writeShowAddColumnDialog(showAddColumnDialog, false); writeNewColumnName(newColumnName, "") }
}
