package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.OrcamentoEvento

// Builds the list item key for an event
internal object EventoLabel : (OrcamentoEvento) -> String {
    /**
     * The "ev_" prefix keeps event keys distinct from other item keys sharing one list.
     */
    override fun invoke(evento: OrcamentoEvento): String {
        return "ev_${evento.id}"
    }
}
