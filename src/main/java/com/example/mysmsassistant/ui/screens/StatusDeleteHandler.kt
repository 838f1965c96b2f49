/*
 * Deletes one contact status in the background, then reloads the status list and clears UI state
 * that still refers to it. Each call launches a coroutine in the given scope. Database work runs
 * on the IO dispatcher, and the shared MutableState holders are updated afterwards in the scope's
 * own context.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the zero-argument function type, so an instance can be passed wherever a () -> Unit
 * callback is expected.
 */
class StatusDeleteHandler(
    private val scope: CoroutineScope,
    private val st: ContactStatus,
    private val dbHelper: DatabaseHelper,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val selectedStatus: MutableState<Long?>,
    private val newClientStatusId: MutableState<Long?>,
    private val editingStatusId: MutableState<Long?>,
    private val editingStatusLabel: MutableState<String>,
    private val editingStatusColor: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        launchDelete()
    }

    private fun launchDelete() {
        scope.launch {
            // The delete must finish before the reload below, or the refreshed list could still
            // contain the removed status.
            withContext(Dispatchers.IO) { deleteContactStatus(dbHelper, st) }
            val statuses: List<ContactStatus> =
                withContext(Dispatchers.IO) { dbHelper.getAllStatuses() }
            allStatuses.value = statuses
            // Clear any selection or edit that still points at the removed status
            val selected1 = selectedStatus.value
            if (selected1 == st.id) selectedStatus.value = null
            val newClientId = newClientStatusId.value
            if (newClientId == st.id) newClientStatusId.value = null
            val editing = editingStatusId.value
            // Ending an edit of the removed status also resets the label to empty and the colour
            // to a fixed hex value.
            if (editing == st.id) {
                editingStatusId.value = null
                editingStatusLabel.value = ""
                editingStatusColor.value = "#1E88E5"
            }
        }
    }
}
