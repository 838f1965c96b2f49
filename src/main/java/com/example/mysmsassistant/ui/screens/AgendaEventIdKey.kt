package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.AgendaEvent

/**
 * Chave de cada evento na lista: o seu id.
 */
object AgendaEventIdKey : (AgendaEvent) -> Any? {
    /**
     * Ids act as list keys, so two events sharing an id in one list would break keyed rendering.
     */
    override fun invoke(it: AgendaEvent) = it.id
}
