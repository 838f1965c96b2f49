/*
 * Starts editing one status by copying its id, label and color into the shared editing states that
 * the change callbacks and SaveEditedStatus use.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.models.ContactStatus

internal class StartEditingStatus(
    private val status: ContactStatus,
    private val editingStatusId: MutableState<Long?>,
    private val editingStatusLabel: MutableState<String>,
    private val editingStatusColor: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeEditingStatusId(editingStatusId, status.id)
        writeEditingStatusLabel(editingStatusLabel, status.label)
        // A status whose stored color is blank, such as "", opens for editing with "#1E88E5".
        writeEditingStatusColor(editingStatusColor, status.color.ifBlank { "#1E88E5" })
    }
}
