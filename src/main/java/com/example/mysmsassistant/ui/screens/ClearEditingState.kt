/*
 * Resets the three shared editing states to no status id, an empty label and the default color
 * "#1E88E5", the same values SaveEditedStatus writes after saving.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearEditingState(
    private val editingStatusId: MutableState<Long?>,
    private val editingStatusLabel: MutableState<String>,
    private val editingStatusColor: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeEditingStatusId(editingStatusId, null)
        writeEditingStatusLabel(editingStatusLabel, "")
        writeEditingStatusColor(editingStatusColor, "#1E88E5")
    }
}
