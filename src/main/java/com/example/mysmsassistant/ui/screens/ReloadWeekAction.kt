/*
 * Turns the week reload into a plain no-argument callback. The instance keeps the coroutine scope,
 * loading flag, database helper and the week, event and day-set holders, and each invocation
 * passes them unchanged to loadWeek.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * Atualizar: recarrega a semana mostrada.
 */
class ReloadWeekAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val db: DatabaseHelper,
    private val weekStart: MutableState<LocalDate>,
    private val events: MutableState<List<AgendaEvent>>,
    private val daysWithEvents: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        loadWeek(scope, loading, db, weekStart, events, daysWithEvents)
    }
}
