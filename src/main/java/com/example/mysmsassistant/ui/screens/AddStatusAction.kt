/*
 * Adds a new contact status when invoked as a no-argument callback. It reads and trims the pending
 * label from Compose state and stops on blank input. Otherwise it launches addNewStatus on the
 * given scope with the label and the shared label, color and list states.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddStatusAction(
    private val scope: CoroutineScope,
    private val newStatusLabel: MutableState<String>,
    private val dbHelper: DatabaseHelper,
    private val newStatusColor: MutableState<String>,
    private val allStatuses: MutableState<List<ContactStatus>>
) : () -> Unit {
    override fun invoke() {
        val label = readNewStatusLabel(newStatusLabel).trim()
        // A label of only spaces, such as "   ", trims to empty and returns before any coroutine
        // is launched.
        if (label.isBlank()) return
        scope.launch { addNewStatus(dbHelper, label, newStatusLabel, newStatusColor, allStatuses) }
    }
}
