/*
 * Saves an edited status when invoked. It trims the editing label and stops on blank input.
 * Otherwise a coroutine writes the label and color for the captured status's id, reloads all
 * statuses, publishes the list and clears the editing fields. Both database calls run on
 * Dispatchers.IO, and the state writes run back in the scope's own context.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveEditedStatus(
    private val scope: CoroutineScope,
    private val editingStatusLabel: MutableState<String>,
    private val dbHelper: DatabaseHelper,
    private val st: ContactStatus,
    private val editingStatusColor: MutableState<String>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val editingStatusId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        val label = readEditingStatusLabel(editingStatusLabel).trim()
        if (label.isBlank()) return
        scope.launch {
            withContext(Dispatchers.IO) {
                // A blank editing color falls back to the default, so "" is saved as "#1E88E5".
                dbHelper.updateStatus(
                    st.id,
                    label,
                    readEditingStatusColor(editingStatusColor).ifBlank { "#1E88E5" }
                )
            }
            // The reload starts only after the update's withContext returns, so the fetched list
            // already holds the edited row.
            val statuses = withContext(Dispatchers.IO) { dbHelper.getAllStatuses() }
            writeAllStatuses(allStatuses, statuses)
            // Editing state is cleared only after the refreshed list is written.
            writeEditingStatusId(editingStatusId, null)
            writeEditingStatusLabel(editingStatusLabel, "")
            writeEditingStatusColor(editingStatusColor, "#1E88E5")
        }
    }
}
