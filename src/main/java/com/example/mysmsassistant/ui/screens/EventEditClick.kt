/*
 * Wraps an edit callback and an event as a no-argument function, so invoking it calls
 * onEdit(event).
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.AgendaEvent

@Suppress("KotlinFunctionalInterface")
internal class EventEditClick(
    private val onEdit: (AgendaEvent) -> Unit,
    private val event: AgendaEvent
) : () -> Unit {
    override fun invoke() {
        onEdit(event)
    }
}
