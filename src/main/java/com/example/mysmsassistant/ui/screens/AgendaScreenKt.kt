/*
 * Shows a one-week agenda: a header with arrows, a strip of seven day cells, and the selected
 * day's events, with dialogs for editing an event, managing types and statuses, and sending an
 * SMS. All screen state lives in remembered MutableState holders that the helper functions take as
 * parameters and write to directly. DatabaseHelper reads and writes run on Dispatchers.IO inside
 * coroutines from the screen's scope. Both the event save path and the SMS path end by calling
 * loadWeek, so the events list and the day markers are fetched again.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.AgendaEvent
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves on the IO dispatcher, then closes the dialog and clears the edited event back on the
 * caller's context, and finally starts a reload. The dialog closes only after saveEvent returns.
 * loadWeek launches a new coroutine in scope, so this function returns without waiting for the
 * reload to finish.
 */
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
    withContext(Dispatchers.IO) { db.saveEvent(ev) }
    showEventDialog.value = false
    editingEvent.value = null
    loadWeek(scope, loading, db, weekStart, events, daysWithEvents)
}

/**
 * loadWeek calls this inside its IO block, and the results come back through the two Ref holders.
 * The table is ensured first so that the queries below have a table to read.
 */
internal fun loadWeekData(
    db: DatabaseHelper,
    loadedEvents: Ref.ObjectRef<List<AgendaEvent>>,
    loadedDays: Ref.ObjectRef<Set<String>>,
    weekStart: MutableState<LocalDate>
) {
    db.ensureEventsTable()
    val from = fmtDate(weekStart.value)
    // The range runs from one Monday to the next, e.g. weekStart on the 4th gives from the 4th and
    // to the 11th, one day past the Sunday shown in the header.
    val to = fmtDate(weekStart.value.plusDays(7))
    loadedEvents.element = db.getEventsForWeek(from, to)
    // Day markers are fetched only for the month of weekStart, as "yyyy-MM". For a week that
    // crosses into the next month, cells of the later month are checked against the first month's
    // set.
    val month = weekStart.value.format(DateTimeFormatter.ofPattern("yyyy-MM"))
    loadedDays.element = db.getDaysWithEvents(month)
}

/** Loads the week's events and the month's day markers off the main thread, then shows them. */
internal fun loadWeek(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    db: DatabaseHelper,
    weekStart: MutableState<LocalDate>,
    events: MutableState<List<AgendaEvent>>,
    daysWithEvents: MutableState<Set<String>>
) {
    // loading is raised, and the results are written, on the scope's own dispatcher; only the
    // queries run on IO, and the Ref holders carry their results out of the withContext block.
    scope.launch {
        loading.value = true
        val loadedEvents = Ref.ObjectRef<List<AgendaEvent>>()
        val loadedDays = Ref.ObjectRef<Set<String>>()
        withContext(Dispatchers.IO) { loadWeekData(db, loadedEvents, loadedDays, weekStart) }
        events.value = loadedEvents.element
        daysWithEvents.value = loadedDays.element
        loading.value = false
    }
}

/** The day as stored at the start of start_at, e.g. "2024-03-11". */
internal fun fmtDate(date: LocalDate): String = date.toString()

/** The "HH:mm" of a start_at such as "2024-05-03T14:30", blank when it holds no time. */
internal fun fmtTime(startAt: String): String = startAt.drop(11).take(5)

/**
 * Preference keys under which the type and status lists are stored as newline-joined strings.
 */
private const val AGENDA_TYPES = "agenda_event_types"
private const val AGENDA_STATUSES = "agenda_event_statuses"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgendaScreen(navController: NavController) {
    val context = LocalContext.current
    // Created once each time the screen enters composition, for whichever database
    // DatabaseSelector reports as active at that moment.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val prefs = remember { context.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()
    // Monday of the current ISO week; on a Sunday, with(MONDAY) moves back six days, not forward.
    val weekStart = remember { mutableStateOf(LocalDate.now().with(DayOfWeek.MONDAY)) }
    // Kept apart from weekStart, so after moving to another week it can lie outside the seven
    // shown days; the day list then filters to nothing and the empty message appears.
    val selectedDay = remember { mutableStateOf(LocalDate.now()) }
    val events = remember { mutableStateOf<List<AgendaEvent>>(emptyList()) }
    val daysWithEvents = remember { mutableStateOf<Set<String>>(emptySet()) }
    val loading = remember { mutableStateOf(false) }
    val showEventDialog = remember { mutableStateOf(false) }
    val editingEvent = remember { mutableStateOf<AgendaEvent?>(null) }
    val showManageDialog = remember { mutableStateOf(false) }
    // Types and statuses are kept one per line in the app's preferences.
    val eventTypes = remember { mutableStateOf(prefs.getString(AGENDA_TYPES, null)?.lines() ?: listOf(AgendaEvent().eventType)) }
    // With no stored list, the statuses start as the default AgendaEvent status plus two fixed
    // ones.
    val eventStatuses = remember { mutableStateOf(prefs.getString(AGENDA_STATUSES, null)?.lines() ?: listOf(AgendaEvent().status, "Confirmado", "Cancelado")) }
    // Both savers replace the state first, so the UI updates at once, then persist the list joined
    // with newlines, which lines() splits back when the screen is next created; apply() writes
    // asynchronously.
    val saveTypes: (List<String>) -> Unit = { eventTypes.value = it; prefs.edit().putString(AGENDA_TYPES, it.joinToString("\n")).apply() }
    val saveStatuses: (List<String>) -> Unit = { eventStatuses.value = it; prefs.edit().putString(AGENDA_STATUSES, it.joinToString("\n")).apply() }
    val smsText = remember { mutableStateOf("") }
    val smsPendingEvent = remember { mutableStateOf<AgendaEvent?>(null) }
    val showSmsDialog = remember { mutableStateOf(false) }

    // Keyed on the week, so it runs on first composition and on every week change. loadWeek
    // launches in the screen scope rather than the effect's own coroutine, so an earlier load is
    // not cancelled when the key changes and each load writes its results when it finishes.
    LaunchedEffect(weekStart.value) { loadWeek(scope, loading, db, weekStart, events, daysWithEvents) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.agenda)) },
                navigationIcon = { NavigationIcon(navController)() },
                actions = { AgendaTopBarActions(showManageDialog, scope, loading, db, weekStart, events, daysWithEvents)(this) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = NewEventAction(editingEvent, showEventDialog)) {
                Icon(Icons.Default.Add, stringResource(R.string.ag_new_short))
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = PreviousWeekAction(weekStart)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null) }
                // The header spans Monday to Sunday through plusDays(6), e.g. a week starting on
                // the 4th reads the 4th through the 10th; only the end date shows the year.
                Text(
                    "${weekStart.value.format(DateTimeFormatter.ofPattern("dd/MM"))} – " +
                        weekStart.value.plusDays(6).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                    Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold
                )
                IconButton(onClick = NextWeekAction(weekStart)) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null) }
            }
            // Seven cells from weekStart: the selected day gets the primaryContainer background,
            // and any day whose ISO date string is in daysWithEvents gets a dot.
            Row(Modifier.padding(horizontal = 8.dp)) {
                (0L..6L).map { weekStart.value.plusDays(it) }.forEach { day ->
                    Column(
                        Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                            .background(if (day == selectedDay.value) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                            .clickable(onClick = SelectDayAction(day, selectedDay)).padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Weekday names always use the Portuguese locale, whatever the device
                        // language.
                        Text(day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.forLanguageTag("pt-PT")), fontSize = 11.sp)
                        Text("${day.dayOfMonth}", fontWeight = FontWeight.Bold)
                        if (fmtDate(day) in daysWithEvents.value) {
                            Box(Modifier.size(5.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                        }
                    }
                }
            }
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // startAt begins with the ISO date, the same form fmtDate produces, so a prefix match
            // picks the selected day, e.g. that day followed by "T14:30" matches.
            val dayEvents = events.value.filter { it.startAt.startsWith(fmtDate(selectedDay.value)) }
            // The empty message is drawn above the list, which is still composed below it.
            if (dayEvents.isEmpty()) EmptyAgendaMessage()
            LazyColumn(Modifier.fillMaxSize()) {
                AgendaDayItems(
                    dayEvents, editingEvent, showEventDialog, eventStatuses, scope, db, loading, weekStart, events,
                    daysWithEvents, context, smsText, smsPendingEvent, showSmsDialog, navController
                )(this)
            }
        }
    }

    // onSave launches saveAndClose in the screen scope rather than in one owned by the dialog, so
    // the write and reload keep running after the dialog closes. Dismissing clears editingEvent,
    // so the next open does not reuse it.
    if (showEventDialog.value) {
        EventDialog(
            editingEvent.value, selectedDay.value, eventTypes.value, eventStatuses.value, saveTypes, saveStatuses,
            onDismiss = { showEventDialog.value = false; editingEvent.value = null },
            onSave = { ev ->
                scope.launch { saveAndClose(db, ev, showEventDialog, editingEvent, scope, loading, weekStart, events, daysWithEvents) }
            }
        )
    }
    if (showManageDialog.value) {
        ManageTypesStatusesDialog(showManageDialog, eventTypes.value, eventStatuses.value, saveTypes, saveStatuses)
    }
    // Copied to a local val so the null check below smart-casts it inside the dialog lambdas.
    val smsEvent = smsPendingEvent.value
    // The dialog needs both the flag and a pending event; the flag alone shows nothing.
    if (showSmsDialog.value && smsEvent != null) {
        AlertDialog(
            onDismissRequest = { showSmsDialog.value = false },
            title = { Text("${stringResource(R.string.send_sms_to)} ${smsEvent.contactName}") },
            text = { OutlinedTextField(smsText.value, { smsText.value = it }, Modifier.fillMaxWidth()) },
            confirmButton = {
                TextButton(onClick = {
                    sendSmsCompat(context, smsEvent.phone, smsText.value)
                    showSmsDialog.value = false
                    scope.launch {
                        // After the send call the dialog is already closed; the event is then
                        // marked as sent on IO and the week reloaded so the change shows in the
                        // list.
                        withContext(Dispatchers.IO) { db.markEventSmsSent(smsEvent.id) }
                        loadWeek(scope, loading, db, weekStart, events, daysWithEvents)
                    }
                }) { Text(stringResource(R.string.send_sms)) }
            },
            dismissButton = { TextButton(onClick = { showSmsDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
