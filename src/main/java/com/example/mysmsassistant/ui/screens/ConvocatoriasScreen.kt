package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.basededados.RsvpStats
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant
import kotlinx.coroutines.CoroutineScope

/**
 * Convocatórias: a wizard that creates an invitation and sends it to clients chosen by filters,
 * and the list of invitations with their replies.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConvocatoriasScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once per screen for the database active on first composition. Switching the active
    // database later does not rebuild this helper.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val tab = remember { mutableStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Convocatórias") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = tab.value) {
                Tab(selected = tab.value == 0, onClick = { tab.value = 0 }, text = { Text("New") })
                Tab(selected = tab.value == 1, onClick = { tab.value = 1 }, text = { Text("Invitations") })
            }
            // Switching tabs takes the other tab out of composition. The wizard's remembered
            // progress is therefore lost, and the invitation list is read again when its tab
            // returns.
            if (tab.value == 0) CreateRsvpTab(db, context, scope) else RsvpListTab(db, context, scope)
        }
    }
}

@Composable
private fun CreateRsvpTab(db: DatabaseHelper, context: Context, scope: CoroutineScope) {
    // Step 0 is the wizard's initial state, as resetRsvpForm leaves it: every step closed.
    val currentStep = remember { mutableStateOf(0) }
    val rsvpName = remember { mutableStateOf("") }
    val eventDate = remember { mutableStateOf("") }
    // The wizard starts with one empty filter row, the same shape resetRsvpForm restores.
    val filters = remember { mutableStateOf(listOf(RsvpFilterRow())) }
    val selecionarTodos = remember { mutableStateOf(false) }
    val filteredParticipants = remember { mutableStateOf<List<ParticipantPreview>>(emptyList()) }
    val sendMode = remember { mutableStateOf("sms") }
    val smsMessage = remember { mutableStateOf("") }
    val testPhone = remember { mutableStateOf("") }
    val emailSubject = remember { mutableStateOf("") }
    val emailMessage = remember { mutableStateOf("") }
    val testEmail = remember { mutableStateOf("") }
    // Read synchronously during the first composition and never refreshed while the tab stays
    // shown; only .first of the result is kept.
    val columns = remember { db.getAllClientData().first }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item { StepContent(currentStep, rsvpName, eventDate)(this) }
        item {
            CreateRsvpTabStep2Content(
                currentStep, filters, selecionarTodos, columns, db, emptyMap(), emptyMap(), emptySet(), emptySet(),
                context, filteredParticipants
            )(this)
        }
        item {
            StepHeader(3, "Summary", currentStep.value, remember(currentStep) { CreateRsvpTabStep3Action(currentStep) })
            if (currentStep.value == 3) {
                CardBlock {
                    // Rows are identified by position. The toggle is remembered per index and
                    // writes to that index of the current list, not to a participant id.
                    filteredParticipants.value.forEachIndexed { index, participant ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = participant.selected,
                                onCheckedChange = remember(filteredParticipants, index) {
                                    CreateRsvpTabParticipantToggle(filteredParticipants, index)
                                }
                            )
                            Text("${participant.name} · ${participant.phone}")
                        }
                    }
                    // This button uses the same action as the step 4 header, so both open the
                    // sending step.
                    Button(
                        onClick = remember(currentStep) { CreateRsvpTabStep4Action(currentStep) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Continue to sending") }
                }
            }
        }
        item {
            StepHeader(4, "Message and sending", currentStep.value, remember(currentStep) { CreateRsvpTabStep4Action(currentStep) })
            if (currentStep.value == 4) {
                CardBlock {
                    CreateRsvpTabContent(
                        sendMode, smsMessage, testPhone, emailSubject, emailMessage, testEmail, context, scope,
                        filteredParticipants, db, rsvpName, eventDate, currentStep, filters, selecionarTodos
                    )(this)
                }
            }
        }
    }
}

@Composable
private fun RsvpListTab(db: DatabaseHelper, context: Context, scope: CoroutineScope) {
    // Read once when the tab enters composition. Invitations sent from the other tab appear after
    // switching back here.
    val rsvps = remember { db.getAllRsvps() }
    // At most one invitation is open at a time; tapping the open one closes it.
    val open = remember { mutableStateOf<Long?>(null) }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        if (rsvps.isEmpty()) item { Text("No invitations yet", modifier = Modifier.padding(16.dp)) }
        // Keying by id keeps each card's remembered state, and its detail's state, with its
        // invitation.
        items(rsvps, key = { it.id }) { rsvp ->
            CardBlock {
                Column(modifier = Modifier.fillMaxWidth().clickable { open.value = if (open.value == rsvp.id) null else rsvp.id }) {
                    Text(rsvp.name, fontWeight = FontWeight.Bold)
                    Text(rsvp.eventDate)
                }
                if (open.value == rsvp.id) RsvpDetail(db, rsvp, context, scope)
            }
        }
    }
}

/** The detail card of one invitation, then its participants with their reply and history. */
@Composable
private fun RsvpDetail(db: DatabaseHelper, rsvp: Rsvp, context: Context, scope: CoroutineScope) {
    val participantQuery = remember { mutableStateOf("") }
    val responseFilter = remember { mutableStateOf("all") }
    // The first read runs synchronously in composition, and every refresh replaces it.
    val stats = remember { mutableStateOf(db.getRsvpStats(rsvp.id)) }
    val participants = remember { mutableStateOf<List<RsvpParticipant>>(emptyList()) }
    val refresh = { rsvpDetailViewRefresh(db, rsvp, participantQuery, responseFilter, participants, stats) }
    // Runs on first composition and again on every change of the query or the reply filter.
    LaunchedEffect(participantQuery.value, responseFilter.value) { refresh() }
    Column {
        with(RsvpDetailCardContent(participantQuery, responseFilter, stats, scope, db, rsvp, context, participants)) {
            Content()
        }
        participants.value.forEach { participant ->
            val history = remember(participant.id) { mutableStateOf(false) }
            Column(modifier = Modifier.padding(vertical = 6.dp)) {
                Text(participant.clientName, fontWeight = FontWeight.SemiBold)
                Text("${participant.clientPhone} ${participant.clientEmail} · ${participant.responseStatus}")
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    listOf("yes", "no", "maybe").forEach { status ->
                        OutlinedButton(onClick = {
                            db.updateRsvpParticipantResponse(participant.id, true, status, "")
                            refresh()
                        }) { Text(status.replaceFirstChar { it.uppercase() }) }
                    }
                    TextButton(onClick = { history.value = !history.value }) { Text("History") }
                }
                if (history.value) {
                    // Events are read synchronously on every recomposition while the history is
                    // open.
                    db.getRsvpParticipantEvents(participant.id).forEach { event ->
                        Text("${event.createdAt.take(16).replace('T', ' ')}  ${event.note}")
                    }
                }
            }
        }
    }
}

// State readers and writers of the wizard, as its pieces call them.
internal fun currentStep(state: MutableState<Int>) = state.value
internal fun setCurrentStep(state: MutableState<Int>, step: Int) { state.value = step }
internal fun selecionarTodos(state: MutableState<Boolean>) = state.value
internal fun rsvpFilters(state: MutableState<List<RsvpFilterRow>>) = state.value
internal fun filteredParticipants(state: MutableState<List<ParticipantPreview>>) = state.value
internal fun setFilteredParticipants(state: MutableState<List<ParticipantPreview>>, list: List<ParticipantPreview>) {
    state.value = list
}
internal fun readRsvpName(state: MutableState<String>) = state.value
internal fun readEventDate(state: MutableState<String>) = state.value
internal fun readSendMode(state: MutableState<String>) = state.value
internal fun readSmsMessage(state: MutableState<String>) = state.value

/** Back to the wizard's initial state, as CreateRsvpTabContent leaves it after a send. */
internal fun resetRsvpForm(
    currentStep: MutableState<Int>,
    rsvpName: MutableState<String>,
    eventDate: MutableState<String>,
    filters: MutableState<List<RsvpFilterRow>>,
    filteredParticipants: MutableState<List<ParticipantPreview>>,
    smsMessage: MutableState<String>,
    emailSubject: MutableState<String>,
    emailMessage: MutableState<String>,
    testPhone: MutableState<String>,
    testEmail: MutableState<String>,
    sendMode: MutableState<String>,
    selecionarTodos: MutableState<Boolean>
) {
    // Step 0 closes every step, as on first entry.
    currentStep.value = 0
    // The name, date, both messages, the subject and both test targets are all cleared here.
    listOf(rsvpName, eventDate, smsMessage, emailSubject, emailMessage, testPhone, testEmail).forEach { it.value = "" }
    filters.value = listOf(RsvpFilterRow())
    filteredParticipants.value = emptyList()
    // "sms" is the same send mode the tab starts with.
    sendMode.value = "sms"
    selecionarTodos.value = false
}
