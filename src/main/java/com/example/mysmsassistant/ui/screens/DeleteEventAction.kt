/*
 * Deletes one agenda event and then reloads the week through loadWeek, sharing the same mutable
 * screen state. A click only launches a coroutine in the given scope and returns at once.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Apaga o evento em segundo plano e recarrega a semana.
 */
class DeleteEventAction(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val event: AgendaEvent,
    private val loading: MutableState<Boolean>,
    private val weekStart: MutableState<LocalDate>,
    private val events: MutableState<List<AgendaEvent>>,
    private val daysWithEvents: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The delete runs on the IO dispatcher so it does not block the launching thread.
            // loadWeek is called only after the delete returns, so the reload always follows the
            // deletion.
            withContext(Dispatchers.IO) {
                db.deleteEvent(event.id)
            }
            loadWeek(
                scope, loading, db, weekStart, events, daysWithEvents)
        }
    }
}
