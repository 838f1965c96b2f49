/*
 * Closes the status-management view and clears any status edit in progress, restoring the default
 * colour.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetManageStatusesAction(
    private val showManageStatuses: MutableState<Boolean>,
    private val editingStatusId: MutableState<Long?>,
    private val editingStatusLabel: MutableState<String>,
    private val editingStatusColor: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showManageStatuses.value = false
        // The id, label and colour are cleared together so the next open starts with no
        // half-filled edit.
        editingStatusId.value = null
        editingStatusLabel.value = ""
        editingStatusColor.value = "#1E88E5"
    }
}
