/*
 * Adds the typed status to the list when it is new, then clears the input field.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ManageTypesAddStatus(
    private val statuses: List<String>,
    private val onStatusesChanged: (List<String>) -> Unit,
    private val newStatusState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val s = newStatusState.value.trim()
        // Trimmed text is compared, so " Done " matches "Done"; blank or already listed input
        // changes nothing.
        if (s.isNotBlank() && !statuses.contains(s)) {
            onStatusesChanged(statuses + s)
            // Clearing only on success leaves rejected text in the field.
            newStatusState.value = ""
        }
    }
}
