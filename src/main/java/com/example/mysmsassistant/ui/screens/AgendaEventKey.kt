/*
 * Maps an agenda event to the key "ev_" followed by its id.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.AgendaEvent

internal object AgendaEventKey : (AgendaEvent) -> Any {

    override fun invoke(it: AgendaEvent): Any =
        "ev_${it.id}"
}
