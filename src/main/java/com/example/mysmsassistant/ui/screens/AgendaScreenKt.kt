package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveAndClose(
    db: DatabaseHelper,
    ev: AgendaEvent,
    showEventDialog: MutableState<Boolean>,
    editingEvent: MutableState<AgendaEvent?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    weekStart: MutableState<LocalDate>,
    events: MutableState<List<AgendaEvent>>,
    daysWithEvents: MutableState<Set<String>>
) {
    // The save runs on the IO dispatcher and is awaited, so the dialog closes and the reload
    // starts only after the event is stored.
    withContext(Dispatchers.IO) { db.saveEvent(ev) }
    showEventDialog.value = false
    editingEvent.value = null
    // Reloading after the state reset makes the new or edited event show in the current week.
    loadWeek(scope, loading, db, weekStart, events, daysWithEvents)
}

internal fun loadWeekData(
    db: DatabaseHelper,
    loadedEvents: Ref.ObjectRef<List<AgendaEvent>>,
    loadedDays: Ref.ObjectRef<Set<String>>,
    weekStart: MutableState<LocalDate>
) {
    db.ensureEventsTable()
    val from = fmtDate(weekStart.value)
    // The end date is seven days after the week start, so the range covers eight calendar days
    // unless getEventsForWeek excludes its upper bound.
    val to = fmtDate(weekStart.value.plusDays(7))
    loadedEvents.element = db.getEventsForWeek(from, to)
    // Day markers are fetched for the month of the week start, e.g. "2024-03"; a week that crosses
    // into the next month gets none for those days.
    val month = weekStart.value.format(DateTimeFormatter.ofPattern("yyyy-MM"))
    loadedDays.element = db.getDaysWithEvents(month)
}
