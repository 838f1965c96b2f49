/*
 * Passes a new list, the held statuses plus the given one at the end, to the save callback.
 */
package com.example.mysmsassistant.ui.screens

internal class EventDialogAddStatus(private val onSaveStatuses: (List<String>) -> Unit, private val eventStatuses: List<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        onSaveStatuses(eventStatuses + it)
    }
}
