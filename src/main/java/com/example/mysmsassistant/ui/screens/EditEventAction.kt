package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.AgendaEvent

/**
 * Abre o diálogo de evento para editar o evento dado.
 */
class EditEventAction(
    private val editingEvent: MutableState<AgendaEvent?>,
    private val showEventDialog: MutableState<Boolean>
) : (AgendaEvent) -> Unit {
    /**
     * Calling this again while the dialog is open swaps in the new event without closing the
     * dialog.
     */
    override fun invoke(it: AgendaEvent) {
        // The event is set before the dialog opens so the dialog reads the event to edit on its
        // first frame.
        editingEvent.value = it
        showEventDialog.value = true
    }
}
