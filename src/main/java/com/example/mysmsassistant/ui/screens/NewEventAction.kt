package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.AgendaEvent

/**
 * Abre o diálogo de evento sem evento em edição (novo evento).
 */
class NewEventAction(
    private val editingEvent: MutableState<AgendaEvent?>,
    private val showEventDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Clearing editingEvent first makes the dialog open in create mode rather than showing the
        // last edited event.
        editingEvent.value = null
        // Set only after the clear above, so the dialog's first composition already sees a null
        // event and opens empty.
        showEventDialog.value = true
    }
}
