/*
 * Builds the lazy-list content for one day's agenda: one EventCard per event, followed by a fixed
 * bottom spacer. AgendaDayItems is passed as a LazyListScope lambda, and invoke adds the items.
 * Each card's callbacks change the shared MutableState holders it was given (dialog flags, SMS
 * draft, pending event) or start coroutines on the given scope that write to DatabaseHelper and
 * then call loadWeek.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AgendaDayItems(
    private val dayEvents: List<AgendaEvent>,
    private val editingEvent: MutableState<AgendaEvent?>,
    private val showEventDialog: MutableState<Boolean>,
    private val eventStatuses: MutableState<List<String>>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val loading: MutableState<Boolean>,
    private val weekStart: MutableState<LocalDate>,
    private val events: MutableState<List<AgendaEvent>>,
    private val daysWithEvents: MutableState<Set<String>>,
    private val context: Context,
    private val smsText: MutableState<String>,
    private val smsPendingEvent: MutableState<AgendaEvent?>,
    private val showSmsDialog: MutableState<Boolean>,
    private val navController: NavController
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Event ids act as item keys, so they must be unique within dayEvents, because Compose
        // rejects duplicate keys. The keys also keep each card's remembered state tied to its
        // event when the list changes.
        LazyColumn.items(dayEvents, key = { it.id }) { event ->
            val statusOptions = eventStatuses.value
            EventCard(
                event = event,
                statuses = statusOptions,
                onEdit = remember(editingEvent, showEventDialog) { EditEventAction(editingEvent, showEventDialog) },
                onDelete = DeleteEventAction(scope, db, event, loading, weekStart, events, daysWithEvents),
                onStatusChange = { newStatus ->
                    scope.launch {
                        // The status write runs on the IO dispatcher. loadWeek is called only
                        // after it returns, so the reload sees the new status.
                        withContext(Dispatchers.IO) { UpdateEventStatusTask(db, event, newStatus)(this) }
                        loadWeek(scope, loading, db, weekStart, events, daysWithEvents)
                    }
                },
                onSendSms = {
                    if (event.phone.isBlank()) {
                        // isBlank also treats a whitespace-only phone as missing, so no SMS draft
                        // or dialog is set up.
                        Toast.makeText(context, context.getString(R.string.ag_no_phone_number), Toast.LENGTH_SHORT).show()
                    } else {
                        val timePart = fmtTime(event.startAt)
                        // Takes the first ten characters of startAt, or the whole string if it is
                        // shorter.
                        val datePart = event.startAt.take(10)
                        // When fmtTime gives a blank time, an empty string fills the time
                        // argument, so the reminder has no time phrase.
                        smsText.value = context.getString(
                            R.string.ag_default_reminder_text, 
                            event.contactName, 
                            event.eventType,
                            if (timePart.isNotBlank()) context.getString(R.string.ag_at_time, timePart) else "",
                            datePart
                        )
                        // The event and draft text are stored before the dialog flag is set, so
                        // the dialog sees both.
                        smsPendingEvent.value = event
                        showSmsDialog.value = true
                    }
                },
                onOpenContact = {
                    if (event.phone.isNotBlank()) {
                        // Phone and name are URI-encoded so that slashes or spaces in them do not
                        // split the route segments.
                        navController.navigate(
                            "contact_profile/${Uri.encode(event.phone)}/${Uri.encode(event.contactName)}"
                        )
                    }
                }
            )
        }
        // Added even when dayEvents is empty, this leaves 80dp of scroll room below the last card.
        LazyColumn.item { Spacer(Modifier.height(80.dp)) }
    }
}
