/*
 * Builds the contact profile as a sequence of lazy-list items: a header, an email editor, optional
 * extra fields, a tab selector, the rows for the selected tab, and a closing spacer. The class
 * holds MutableState objects shared with its caller and passes them to child composables, so
 * changes made by those children land in the same state holders. Because it implements
 * (LazyListScope) -> Unit, an instance can serve as the content block of a lazy list, and each run
 * reads the current state values to decide which items exist. Tab index 0 shows notes, 1 agenda
 * events, 2 orcamentos, and 3 historico followed by the client log.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.Orcamento

import kotlinx.coroutines.CoroutineScope

/**
 * Each field is a state holder rather than a plain value, so reading .value inside invoke picks up
 * the latest data on every run of the list content.
 */
private class ContactProfileLazyContent(
    private val name: String,
    private val phone: String,
    private val historicoDelegate: MutableState<List<EnvioCampanha>>,
    private val notasDelegate: MutableState<List<ContactNote>>,
    private val agendaEventsDelegate: MutableState<List<AgendaEvent>>,
    private val emailInputDelegate: MutableState<String>,
    private val editingEmailDelegate: MutableState<Boolean>,
    private val clientEmailDelegate: MutableState<String>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val extraFieldsDelegate: MutableState<Map<String, String>>,
    private val selectedTabDelegate: MutableState<Int>,
    private val editingNoteDelegate: MutableState<ContactNote?>,
    private val noteTextDelegate: MutableState<String>,
    private val showNoteDialogDelegate: MutableState<Boolean>,
    private val loadingDelegate: MutableState<Boolean>,
    private val clientDbIdDelegate: MutableState<String?>,
    private val clientLogDelegate: MutableState<List<DatabaseHelper.ClientLogEntry>>,
    private val orcamentosDoClienteDelegate: MutableState<List<Orcamento>>,
    private val navController: NavController
) : (LazyListScope) -> Unit {
    /**
     * Items are emitted in a fixed order, which is their on-screen order; the header, email
     * editor, tab selector and final spacer are added on every run, whatever the tab.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            ContactProfileHeader(
                name = name,
                phone = phone,
                historicoDelegate = historicoDelegate,
                notasDelegate = notasDelegate,
                agendaEventsDelegate = agendaEventsDelegate
            )
        }

        lazyColumn.item {
            EmailEditor(
                emailInputDelegate = emailInputDelegate,
                editingEmailDelegate = editingEmailDelegate,
                clientEmailDelegate = clientEmailDelegate,
                scope = scope,
                db = db,
                phone = phone
            )
        }

        // An empty map adds neither the divider nor the section, so the tab selector then follows
        // the email editor directly.
        if (extraFieldsDelegate.value.isNotEmpty()) {
            lazyColumn.item {
                HorizontalDivider()
            }

            lazyColumn.item {
                ExtraFieldsSection(extraFieldsDelegate = extraFieldsDelegate)
            }
        }

        lazyColumn.item {
            TabSelector(selectedTabDelegate = selectedTabDelegate)
        }

        // Each tab block is guarded separately; a tab value outside 0 to 3 adds no tab rows,
        // leaving only the common items.
        if (selectedTabDelegate.value == 0) {
            lazyColumn.item {
                NotesSection(
                    editingNoteDelegate = editingNoteDelegate,
                    noteTextDelegate = noteTextDelegate,
                    showNoteDialogDelegate = showNoteDialogDelegate,
                    notasDelegate = notasDelegate
                )
            }

            // The empty message is an extra item placed next to the zero-count items call below,
            // so an empty list shows the header and this message only.
            if (notasDelegate.value.isEmpty()) {
                lazyColumn.item {
                    EmptyNotesMessage()
                }
            }

            // The list is read once, so the count and the per-row lambda index the same snapshot
            // even if the state is replaced during this run.
            val notas = notasDelegate.value
            // key = null leaves note rows keyed by position, whereas the agenda, orcamento,
            // historico and log rows are keyed by each entry's id.
            lazyColumn.items(
                count = notas.size,
                key = null,
                contentType = { null },
                itemContent = noteItem(
                    notas = notas,
                    editingNoteDelegate = editingNoteDelegate,
                    noteTextDelegate = noteTextDelegate,
                    showNoteDialogDelegate = showNoteDialogDelegate,
                    scope = scope,
                    db = db,
                    loadingDelegate = loadingDelegate,
                    phone = phone,
                    historicoDelegate = historicoDelegate,
                    notasDelegate = notasDelegate,
                    clientDbIdDelegate = clientDbIdDelegate,
                    extraFieldsDelegate = extraFieldsDelegate,
                    agendaEventsDelegate = agendaEventsDelegate,
                    clientEmailDelegate = clientEmailDelegate,
                    clientLogDelegate = clientLogDelegate,
                    orcamentosDoClienteDelegate = orcamentosDoClienteDelegate
                )
            )
        }

        if (selectedTabDelegate.value == 1) {
            lazyColumn.item {
                // The header object is built and then invoked with this item's scope as receiver,
                // the same function-object pattern this class uses.
                AgendaSectionHeader(agendaEvents = agendaEventsDelegate)(this)
            }

            if (agendaEventsDelegate.value.isEmpty()) {
                lazyColumn.item {
                    EmptyAgendaMessage()
                }
            }

            val agendaEventos = agendaEventsDelegate.value
            lazyColumn.items(
                count = agendaEventos.size,
                key = { index -> agendaEventos[index].id },
                contentType = { null }
            ) { index ->
                val ev = agendaEventos[index]
                // Matching is exact and case-sensitive: "Confirmado" is green, "Cancelado" is red,
                // and any other text, such as "Pendente" or "confirmado", falls through to orange.
                val statusColor = when (ev.status) {
                    "Confirmado" -> Color(0xFF43A047)
                    "Cancelado" -> Color(0xFFE53935)
                    else -> Color(0xFFFB8C00)
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    // The card's content scope is passed as the receiver to the built content
                    // object.
                    AgendaEventCardContent(evColor = statusColor, ev = ev)(this)
                }
            }
        }

        if (selectedTabDelegate.value == 2) {
            lazyColumn.item {
                OrcamentosSection(
                    orcamentosDoClienteDelegate = orcamentosDoClienteDelegate,
                    navController = navController,
                    phone = phone
                )
            }

            if (orcamentosDoClienteDelegate.value.isEmpty()) {
                lazyColumn.item {
                    EmptyOrcamentosMessage()
                }
            }

            // As with notes and events, the list is captured once so the count, the key lambda and
            // the row content agree.
            val orcamentos = orcamentosDoClienteDelegate.value
            lazyColumn.items(
                count = orcamentos.size,
                key = { index -> orcamentos[index].id },
                contentType = { null },
                itemContent = orcamentoItemContent(
                    orcamentos = orcamentos,
                    navController = navController
                )
            )
        }

        // This tab shows two lists back to back: the send history, then a divider and the client
        // log, each with its own header and empty message.
        if (selectedTabDelegate.value == 3) {
            lazyColumn.item {
                HistoricoSection(historicoDelegate = historicoDelegate)
            }

            if (historicoDelegate.value.isEmpty()) {
                lazyColumn.item {
                    EmptyHistoricoMessage()
                }
            }

            val historico = historicoDelegate.value
            // Historico ids and the client log ids added below share one key space in the same
            // lazy list, so a value present in both would be a duplicate key.
            lazyColumn.items(
                count = historico.size,
                key = { index -> historico[index].id },
                contentType = { null },
                itemContent = historicoItemContent(historico = historico)
            )

            lazyColumn.item {
                HorizontalDivider()
            }

            lazyColumn.item {
                ClientLogHeader(clientLogDelegate = clientLogDelegate)
            }

            if (clientLogDelegate.value.isEmpty()) {
                lazyColumn.item {
                    EmptyClientLogMessage()
                }
            }

            val logs = clientLogDelegate.value
            // Log rows are keyed by each entry's id and their content comes from the captured logs
            // list.
            lazyColumn.items(
                count = logs.size,
                key = { index -> logs[index].id },
                contentType = { null },
                itemContent = clientLogItemContent(logs = logs)
            )
        }

        // Appended last on every run, so 40 dp of space always follows the final row of any tab.
        lazyColumn.item {
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}
