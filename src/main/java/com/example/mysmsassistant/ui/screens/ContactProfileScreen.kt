/*
 * Shows one contact's profile, matched by phone number against the clients in the active database,
 * with that contact's campaign history, notes, agenda events, log and budgets spread over four
 * tabs. ContactProfileScreen keeps each data set in its own remembered MutableState. The local
 * reload fills all of them on the IO dispatcher, and it runs when the phone or database name
 * changes, after an email save, and when a back-stack flag reports a client edit. The note dialog
 * and note rows get the raw state holders, so they work on the same state the screen reads.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.Orcamento
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// -----------------------------------------------------------------------
// Colunas da tabela "clientes" que a app já usa (excluídas do painel
// de campos genéricos para não duplicar informação)
// -----------------------------------------------------------------------
internal val SKIP_COLS = setOf("id", "name", "phone_number", "status_id", "created_at", "updated_at", "email")

// -----------------------------------------------------------------------
// Cor do avatar (estável por nome)
// -----------------------------------------------------------------------
private fun avatarColorProfile(name: String): Color {
    // There are eight colours, so the hash modulo 8 picks an index from 0 to 7. The same name
    // always gets the same colour across recompositions and launches.
    val colors = listOf(
        Color(0xFF6C63FF), Color(0xFF43A047), Color(0xFFE53935),
        Color(0xFF1E88E5), Color(0xFFFB8C00), Color(0xFF00ACC1),
        Color(0xFF8E24AA), Color(0xFF3949AB)
    )
    // The colour depends only on the name's String.hashCode. Two contacts with the same display
    // name therefore share a colour.
    return colors[Math.abs(name.hashCode()) % colors.size]
}

/**
 * Derives the avatar text. Two or more words give the first letter of each of the first two words,
 * one word gives up to its first two letters, and a blank name gives "?".
 */
private fun initialsProfile(name: String): String {
    // Filtering blanks handles repeated or edge spaces. For example, "  ana  maria silva " splits
    // into ana, maria and silva, and the result is "AM".
    val parts = name.trim().split(" ").filter { it.isNotBlank() }
    return when {
        // Only the first two words count, so "ana maria silva" gives "AM", not "AS".
        parts.size >= 2 -> "${parts[0].first()}${parts[1].first()}".uppercase()
        // A one-letter name gives one character, because take(2) stops at the end of the string.
        // For example, "jo" gives "JO" and "j" gives "J".
        parts.size == 1 -> parts[0].take(2).uppercase()
        else -> "?"
    }
}

// -----------------------------------------------------------------------
// Ecrã "Ficha do Contacto"
// -----------------------------------------------------------------------
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactProfileScreen(
    phone: String,
    name: String,
    navController: NavController
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This value is remembered without a key, so the active database name is read once when the
    // screen enters composition. Switching databases elsewhere only shows up after this screen is
    // recreated.
    val currentDb = remember { DatabaseSelector.getActiveDbName(context) }
    // The DatabaseHelper is keyed on the database name, so a new helper is built only when that
    // name changes.
    val db = remember(currentDb) { DatabaseHelper(context, currentDb) }

    // Each list is kept as an explicit MutableState holder and also as a delegated var. The holder
    // is what gets passed to SaveNoteHandler and ContactNoteItem, so writes there update the same
    // state this screen reads.
    val historicoState = remember { mutableStateOf<List<EnvioCampanha>>(emptyList()) }
    var historico by historicoState
    val notasState = remember { mutableStateOf<List<ContactNote>>(emptyList()) }
    var notas by notasState
    val extraFieldsState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var extraFields by extraFieldsState
    val agendaEventsState = remember { mutableStateOf<List<AgendaEvent>>(emptyList()) }
    var agendaEvents by agendaEventsState
    val orcamentosDoClienteState = remember { mutableStateOf<List<Orcamento>>(emptyList()) }
    var orcamentosDoCliente by orcamentosDoClienteState
    // An empty string means the matched client has no email, or that no client row was matched.
    val clientEmailState = remember { mutableStateOf("") }
    var clientEmail by clientEmailState
    // editingEmail switches the email section between read-only text and a text field. emailInput
    // holds the draft, which is only persisted when Save is pressed.
    var editingEmail by remember { mutableStateOf(false) }
    var emailInput by remember { mutableStateOf("") }
    val clientLogState = remember { mutableStateOf<List<DatabaseHelper.ClientLogEntry>>(emptyList()) }
    var clientLog by clientLogState
    // This starts as true, so the spinner shows until the first reload finishes and empty lists
    // never flash.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    // This holds the client's id as text, or an empty string when none was found. It is passed to
    // the edit action and to the new-budget route.
    val clientDbIdState = remember { mutableStateOf("") }
    var clientDbId by clientDbIdState

    val showNoteDialogState = remember { mutableStateOf(false) }
    var showNoteDialog by showNoteDialogState
    // A null value means the dialog creates a new note. A non-null value means it edits that note.
    // The dialog title reads this to pick between the two strings.
    val editingNoteState = remember { mutableStateOf<ContactNote?>(null) }
    var editingNote by editingNoteState
    val noteTextState = remember { mutableStateOf("") }
    var noteText by noteTextState

    // This is the tab index, from 0 to 3: info, events, messages, budgets. Only the matching block
    // of list items is emitted.
    var selectedTab by remember { mutableStateOf(0) }

    // The list state is hoisted here so the tab-change effect can scroll the same LazyColumn.
    val listState = rememberLazyListState()

    // Reloads every data set for the contact. It sets loading, runs all queries inside one IO
    // block, then clears loading. That way the UI shows the spinner and then the complete data,
    // never a partly filled screen.
    fun reload() {
        scope.launch {
            loading = true
            withContext(Dispatchers.IO) {
                // All clients are fetched and filtered in memory, because the match compares
                // phones with the spaces removed.
                val clientes = db.getAllClients()
                val cliente = clientes.find {
                    // Both sides are trimmed and stripped of spaces. For example, a stored "912
                    // 345 678" matches a passed "912345678". The isNotBlank check stops a client
                    // with an empty phone from matching an empty phone parameter.
                    it.phone_number.trim().replace(" ", "") == phone.trim().replace(" ", "") &&
                            it.phone_number.isNotBlank()
                }
                // History and notes are queried with the phone exactly as passed, whether or not a
                // client row matched.
                historico = db.getHistoricoDoContacto(phone)
                notas = db.getNotasDoContacto(phone)

                if (cliente != null) {
                    // The first matching client supplies the id, the email and the generic fields.
                    // Columns already shown elsewhere, listed in SKIP_COLS, are left out of
                    // extraFields.
                    clientDbId = cliente.id
                    clientEmail = cliente.email
                    extraFields = cliente.readableFields.filter { it.key !in SKIP_COLS }
                } else {
                    // When no client row matched by normalised phone, the id is looked up directly
                    // by phone. A null result becomes an empty string, and the email and extra
                    // fields are cleared.
                    clientDbId = db.findClientIdByPhone(db.readableDatabase, phone)?.toString() ?: ""
                    clientEmail = ""
                    extraFields = emptyMap()
                }

                agendaEvents = db.getAgendaEventsForPhone(phone)

                // The log and the budgets use the client's stored phone_number rather than the
                // passed phone, so they follow the stored format. Without a matched client both
                // lists are empty.
                clientLog = if (cliente != null) {
                    db.getClientLog(phone = cliente.phone_number)
                } else {
                    emptyList()
                }

                orcamentosDoCliente = if (cliente != null) {
                    db.getOrcamentosDoCliente(cliente.phone_number)
                } else {
                    emptyList()
                }
            }
            // This runs after withContext returns, so it happens only once every query above has
            // finished.
            loading = false
        }
    }

    // The keys make the screen reload for a different phone or database, and also on first
    // composition.
    LaunchedEffect(phone, currentDb) { reload() }
    // Because this effect is keyed on selectedTab, it also runs on first composition. It scrolls
    // to item 0, the tab row, so every tab starts at the top.
    LaunchedEffect(selectedTab) {
        listState.animateScrollToItem(0)
    }

    // Recarrega os dados quando o ecrã de edição assinala alterações ao cliente
    val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    // getStateFlow emits its current value as soon as collection starts. A flag set to true by the
    // edit screen before returning therefore triggers a reload here.
    LaunchedEffect(savedStateHandle) {
        savedStateHandle?.getStateFlow("client_updated", false)
            ?.collect { updated ->
                if (updated) {
                    // The flag is reset before reloading. Otherwise a later recollection would see
                    // true again and reload a second time.
                    savedStateHandle["client_updated"] = false
                    reload()
                }
            }
    }

    if (showNoteDialog) {
        // Dismissing the dialog by tapping outside it and pressing Cancel use the same
        // CloseNoteDialog handler with the same state holders.
        AlertDialog(
            onDismissRequest = CloseNoteDialog(showNoteDialogState, noteTextState, editingNoteState),
            title = {
                Text(
                    if (editingNote == null) stringResource(R.string.new_note)
                    else stringResource(R.string.edit_note)
                )
            },
            text = {
                VoiceTextField(
                    value = noteText,
                    onValueChange = NoteTextChange(noteTextState),
                    label = stringResource(R.string.ec_note_label),
                    placeholder = stringResource(R.string.write_note),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                    minLines = 3,
                    maxLines = 6
                )
            },
            confirmButton = {
                TextButton(onClick = SaveNoteHandler(
                    scope, noteTextState, db, phone, editingNoteState, showNoteDialogState, loadingState, historicoState,
                    notasState, clientDbIdState, extraFieldsState, agendaEventsState, clientEmailState, clientLogState, orcamentosDoClienteState
                )) { Text(stringResource(R.string.save)) }
            },
            dismissButton = {
                TextButton(onClick = CloseNoteDialog(showNoteDialogState, noteTextState, editingNoteState)) {
                    // Cancel discards the typed note text, because nothing is saved outside
                    // SaveNoteHandler.
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }

    // The top bar sits outside the loading check, so back and edit stay available while data
    // loads.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.ec_title)) },
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                        navController.navigate(Screen.Permissions.route) {
                            // The current entry is popped, then Permissions is navigated to, with
                            // any existing Permissions entry removed including itself. This leaves
                            // a single Permissions entry on top.
                            popUpTo(Screen.Permissions.route) { inclusive = true }
                        }
                    }) {
                        // The edit action receives the id holder, not its value, and is invoked
                        // with this RowScope as receiver.
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
                actions = { TopBarEditAction(clientDbIdState, navController)(this) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        }
    ) { paddingValues ->
        if (loading) {
            // While loading, the spinner replaces the whole list, tab row included.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // All four tabs share one LazyColumn. The tab row is always item 0, and the items that
            // follow depend on selectedTab.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                state = listState
            ) {
                // The tab row is inside the scrolling list, not fixed above it. This is why a tab
                // change scrolls back to item 0.
                item {
                    val tabs = listOf(
                        stringResource(R.string.tab_info),
                        stringResource(R.string.tab_events),
                        stringResource(R.string.tab_messages),
                        stringResource(R.string.tab_budgets)
                    )
                    // Each tab's index in this list must match the selectedTab checks below: 0
                    // info, 1 events, 2 messages, 3 budgets.
                    TabRow(selectedTabIndex = selectedTab) {
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = selectedTab == index,
                                onClick = { selectedTab = index },
                                text = { Text(title, fontSize = 13.sp) }
                            )
                        }
                    }
                }

                // ── Aba 0: Informação Geral ──
                if (selectedTab == 0) {
                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The avatar is a 72 dp circle whose colour and initials come from the
                            // name parameter, not from the database row.
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(CircleShape)
                                    .background(avatarColorProfile(name)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    initialsProfile(name),
                                    color = Color.White,
                                    fontSize = 26.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Text(name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(phone, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The counts are the sizes of the loaded lists, so they only
                                // change after a reload.
                                StatPill(historico.size.toString(), stringResource(R.string.tab_messages))
                                StatPill(notas.size.toString(), stringResource(R.string.ec_note_label))
                                StatPill(agendaEvents.size.toString(), stringResource(R.string.tab_events))
                            }
                        }
                    }

                    // Email do cliente, editável na própria ficha
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            SectionTitle(stringResource(R.string.email))
                            if (editingEmail) {
                                OutlinedTextField(
                                    value = emailInput,
                                    onValueChange = { emailInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    TextButton(onClick = {
                                        scope.launch {
                                            withContext(Dispatchers.IO) {
                                                // The email is trimmed before it is saved, and it is
                                                // keyed by the phone as passed.
                                                db.setClientEmail(phone, emailInput.trim())
                                            }
                                            // Edit mode is left only after the write returns. The
                                            // reload then reads the stored email back, instead of
                                            // showing the draft.
                                            editingEmail = false
                                            reload()
                                        }
                                    }) { Text(stringResource(R.string.save)) }
                                    // Cancel only leaves edit mode. The draft in emailInput is
                                    // overwritten the next time editing starts.
                                    TextButton(onClick = { editingEmail = false }) {
                                        Text(stringResource(R.string.cancel))
                                    }
                                }
                            } else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        clientEmail,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 14.sp,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // Editing starts from the current stored email, so an
                                    // unchanged save writes the same value back.
                                    IconButton(onClick = {
                                        emailInput = clientEmail
                                        editingEmail = true
                                    }) {
                                        Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit))
                                    }
                                }
                            }
                        }
                    }

                    // This section is omitted when no client matched or when every column was
                    // skipped.
                    if (extraFields.isNotEmpty()) {
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // Each row shows the raw key on the left and its value on the
                                // right, with the two columns given equal weight.
                                extraFields.forEach { (key, value) ->
                                    Row(Modifier.fillMaxWidth()) {
                                        Text(
                                            key,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 13.sp,
                                            modifier = Modifier.weight(1f)
                                        )
                                        Text(value, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
                    }

                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.weight(1f)) {
                                SectionTitle(stringResource(R.string.ec_note_label))
                            }
                            // Clearing editingNote and noteText before the dialog opens puts it in
                            // create mode with an empty field.
                            TextButton(onClick = {
                                editingNote = null
                                noteText = ""
                                showNoteDialog = true
                            }) {
                                Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(4.dp))
                                Text(stringResource(R.string.new_note), fontSize = 13.sp)
                            }
                        }
                    }
                    // Tapping a note card loads that note into the editing state and opens the
                    // dialog in edit mode with its text.
                    items(notas) { note ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    editingNote = note
                                    noteText = note.note
                                    showNoteDialog = true
                                },
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            // The row content is built by ContactNoteItem from the shared state
                            // holders and is rendered through its Content member, with the item as
                            // receiver.
                            with(
                                ContactNoteItem(
                                    editingNoteState, note, noteTextState, showNoteDialogState, scope, db, loadingState, phone,
                                    historicoState, notasState, clientDbIdState, extraFieldsState, agendaEventsState,
                                    clientEmailState, clientLogState, orcamentosDoClienteState
                                )
                            ) { Content() }
                        }
                    }
                }

                // ── Aba 1: Eventos (agenda deste contacto) ──
                if (selectedTab == 1) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            shape = RoundedCornerShape(16.dp),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Icon(Icons.Default.Event, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                                    Text(stringResource(R.string.agenda_events), fontWeight = FontWeight.SemiBold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                                    // The add-event route pre-fills this contact's phone and name
                                    // and leaves the date empty.
                                    TextButton(onClick = {
                                        val route = Screen.EventoAdd.createRoute(
                                            prefillDate = "",
                                            prefillPhone = phone,
                                            prefillName = name
                                        )
                                        navController.navigate(route)
                                    }) {
                                        Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                                        Spacer(Modifier.width(4.dp))
                                        Text(stringResource(R.string.btn_add_event), fontSize = 13.sp)
                                    }
                                }
                                if (agendaEvents.isEmpty()) {
                                    Text(
                                        text = stringResource(R.string.agenda_no_events),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 13.sp
                                    )
                                } else {
                                    // All events are drawn inside one card item, not as separate
                                    // lazy items.
                                    agendaEvents.forEach { ev -> ContactProfileEventoRowCard(ev, navController) }
                                }
                            }
                        }
                    }
                }

                // ── Aba 2: Mensagens ──
                if (selectedTab == 2) {
                    item {
                        // The whole message history is handed to one composable inside a single
                        // list item.
                        ContactProfileHistoricMessages(historico, navController)
                    }
                }

                // ── Aba 3: Orçamentos ──
                if (selectedTab == 3) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            shape = RoundedCornerShape(16.dp),
                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                        ) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Icon(Icons.Default.Receipt, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                                    Text(stringResource(R.string.title_budgets), fontWeight = FontWeight.SemiBold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                                    // When no client id was found, clientDbId is an empty string
                                    // and is passed to the route as it stands. The final argument
                                    // is an empty string.
                                    TextButton(onClick = {
                                        val route = Screen.OrcamentoAdd.createRoute(clientDbId, name, phone, "")
                                        navController.navigate(route)
                                    }) {
                                        Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                                        Spacer(Modifier.width(4.dp))
                                        Text(stringResource(R.string.btn_add_budget), fontSize = 13.sp)
                                    }
                                }
                                // The budget list gets the client's id, name and phone along with
                                // the loaded budgets.
                                ContactProfileOrcamentosSection(orcamentosDoCliente, name, phone, clientDbId, navController)
                            }
                        }
                    }
                }
            }
        }
    }
}

// -----------------------------------------------------------------------
// Componentes auxiliares
// -----------------------------------------------------------------------

@Composable
private fun SectionTitle(text: String) {
    // This is a shared heading style for the email and notes sections.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun StatPill(value: String, label: String) {
    // The pill background is the onPrimaryContainer colour at 10% alpha, which tints the surface
    // lightly.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.1f)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The number is bold at full colour, and the label is lighter at 70% alpha.
            Text(
                value,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // A leading space separates the label from the number, because the Row has no spacing.
            Text(
                " $label",
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f),
                fontSize = 12.sp
            )
        }
    }
}
