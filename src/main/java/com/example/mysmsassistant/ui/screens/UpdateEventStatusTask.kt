package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Grava o novo estado do evento na base de dados.
 */
class UpdateEventStatusTask(
    private val db: DatabaseHelper,
    private val event: AgendaEvent,
    private val newStatus: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The scope parameter is unused here; the caller chooses the dispatcher this update runs
        // on.
        db.updateEventStatus(event.id, newStatus)
    }
}
