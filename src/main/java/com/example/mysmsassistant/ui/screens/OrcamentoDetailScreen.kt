/*
 * Shows one quote and lets the user act on it. OrcamentoDetailScreen takes the id from the
 * navigation arguments and fills its remembered holders through reloadOrcamentoData. After each
 * change, such as a new state, a send, a follow-up or an AI plan, it calls reloadOrcamentoData
 * again, so the whole screen is redrawn from the database. EnviarOrcamentoSheet and
 * AiOrcamentoSheet report finished sends through one onSent callback, which records a history
 * event, may mark the quote as sent, closes both sheets and reloads. enviarOrcamentoSend posts its
 * outcome through a main-looper Handler, so it can run from a background coroutine.
 */
package com.example.mysmsassistant.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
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
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.TipoEventoOrcamento
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.utils.OrcamentoPdfGenerator
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One quote: its card with the items, its history, follow-ups and notes; the top bar changes its
 * state, the bottom bar edits, sends, shares the PDF, asks the AI, converts it into a job or
 * deletes it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrcamentoDetailScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bundle.getInt gives 0 for a missing id, and a missing back stack entry also falls back to
    // 0L, so both cases load id 0; the value is read once and kept.
    val orcamentoId = remember { navController.currentBackStackEntry?.arguments?.getInt("id")?.toLong() ?: 0L }
    // Bound once to the database that is active when the screen opens.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val orcamento = remember { mutableStateOf<Orcamento?>(null) }
    val itens = remember { mutableStateOf<List<OrcamentoItem>>(emptyList()) }
    val eventos = remember { mutableStateOf<List<OrcamentoEvento>>(emptyList()) }
    val followups = remember { mutableStateOf<List<OrcamentoFollowUp>>(emptyList()) }
    val appNotes = remember { mutableStateOf<List<AppNote>>(emptyList()) }
    // Null until a job has been made from this quote; it decides between the bottom bar's view-job
    // and convert buttons.
    val trabalhoId = remember { mutableStateOf<Long?>(null) }
    val expandedItems = remember { mutableStateOf(false) }
    // Index of the history, follow-ups or notes tab below.
    val selectedDetailTab = remember { mutableStateOf(0) }
    val showEstadoMenu = remember { mutableStateOf(false) }
    val showAddFollowUpDialog = remember { mutableStateOf(false) }
    val showEnviarSheet = remember { mutableStateOf(false) }
    val showAiSheet = remember { mutableStateOf(false) }
    val showConvertDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Runs once per id on the composition's coroutine, which is on the main thread, so the six
    // reads happen there.
    LaunchedEffect(orcamentoId) { reloadOrcamentoData(db, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId) }
    // While orcamento is null nothing below runs: no bars, list or dialogs are composed, and every
    // later use of orc is non-null.
    val orc = orcamento.value ?: return

    // Every send (SMS, email, the AI message) is recorded in the quote's history; a draft or
    // pending quote sent to the client becomes sent, and the copied AI message goes to the clipboard.
    val onSent: (TipoEventoOrcamento, String, String) -> Unit = { tipo, conteudo, metadata ->
        if (tipo == TipoEventoOrcamento.ENVIADO_WHATSAPP) {
            // getSystemService can return null, in which case the copy is skipped; the clip is
            // labelled with the quote number.
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(orc.numeroOrcamento, conteudo))
        }
        db.adicionarEventoOrcamento(OrcamentoEvento(orcamentoId = orcamentoId, tipo = tipo, conteudo = conteudo, metadata = metadata))
        if ((tipo == TipoEventoOrcamento.ENVIADO_EMAIL || tipo == TipoEventoOrcamento.ENVIADO_SMS) &&
            (orc.estado == EstadoOrcamento.RASCUNHO || orc.estado == EstadoOrcamento.PENDENTE)) {
            // orc.estado, captured at this composition, is handed over as the previous state. The
            // WhatsApp type never changes the state, and an APROVADO quote sent by email keeps its
            // state while still gaining the history event.
            db.atualizarEstadoOrcamento(orcamentoId, EstadoOrcamento.ENVIADO, orc.estado)
        }
        showEnviarSheet.value = false
        showAiSheet.value = false
        reloadOrcamentoData(db, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(orc.numeroOrcamento, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
                },
                actions = {
                    TextButton(onClick = ShowEstadoMenuAction(showEstadoMenu)) {
                        // estado.color goes through Color.parseColor, which throws
                        // IllegalArgumentException for text it cannot read, so every
                        // EstadoOrcamento needs a color in a form it accepts.
                        Text(orc.estado.localizedEstadoLabel(), color = Color(android.graphics.Color.parseColor(orc.estado.color)), fontWeight = FontWeight.Bold)
                    }
                    DropdownMenu(expanded = showEstadoMenu.value, onDismissRequest = DismissEstadoMenuAction(showEstadoMenu)) {
                        // Every entry is offered, the current one included; picking it still calls
                        // atualizarEstadoOrcamento with the same old and new state before the
                        // reload.
                        EstadoOrcamento.entries.forEach { estado ->
                            DropdownMenuItem(text = { Text(estado.localizedEstadoLabel()) }, onClick = {
                                db.atualizarEstadoOrcamento(orcamentoId, estado, orc.estado)
                                showEstadoMenu.value = false
                                reloadOrcamentoData(db, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId)
                            })
                        }
                    }
                }
            )
        },
        bottomBar = {
            Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Editing reuses the create screen's route with this id appended.
                    TvBottomActionButton(stringResource(R.string.edit), Icons.Default.Edit, { navController.navigate("create_orcamento_screen/$orcamentoId") }, Modifier.weight(1f), outlined = true)
                    TvBottomActionButton(stringResource(R.string.od_send_short), Icons.Default.Send, ShowEnviarSheetAction(showEnviarSheet), Modifier.weight(1f), outlined = true)
                    // The PDF is built on the click itself, from the items loaded at the last
                    // reload.
                    TvBottomActionButton(stringResource(R.string.od_pdf), Icons.Default.PictureAsPdf, { OrcamentoPdfGenerator.generateAndShare(context, orc, itens.value) }, Modifier.weight(1f), outlined = true)
                    TvBottomActionButton(stringResource(R.string.od_ai_assistant), Icons.Default.AutoAwesome, ShowAiSheetAction(showAiSheet), Modifier.weight(1f), containerColor = Color(0xFF6C63FF))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Copied into a local so the null check smart-casts; a MutableState's value
                    // cannot be smart-cast.
                    val jobId = trabalhoId.value
                    // A job that already exists always wins: its link replaces the convert button.
                    // Convert shows only for an APROVADO quote without a job; otherwise Delete
                    // stands alone in this row.
                    if (jobId != null) {
                        TvBottomActionButton(stringResource(R.string.tv_view_trabalho), Icons.Default.Work, { navController.navigate("trabalho_detail/$jobId") }, Modifier.weight(1f), outlined = true)
                    } else if (orc.estado == EstadoOrcamento.APROVADO) {
                        TvBottomActionButton(stringResource(R.string.tv_convert_button), Icons.Default.Work, ShowConvertDialogAction(showConvertDialog), Modifier.weight(1f), containerColor = Color(0xFF43A047))
                    }
                    TvBottomActionButton(stringResource(R.string.delete), Icons.Default.Delete, ShowDeleteDialogAction(showDeleteDialog), Modifier.weight(1f), containerColor = MaterialTheme.colorScheme.error)
                }
            }
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { OrcamentoDetailCard(orc, expandedItems, itens) }
            item {
                TabRow(selectedTabIndex = selectedDetailTab.value) {
                    // Tab positions 0, 1 and 2 must match the when branches below; index 2, or any
                    // other value, falls to the notes branch.
                    listOf(R.string.od_tab_history, R.string.od_tab_followups, R.string.od_tab_notes).forEachIndexed { i, label ->
                        Tab(selected = selectedDetailTab.value == i, onClick = { selectedDetailTab.value = i }, text = { Text(stringResource(label)) })
                    }
                }
            }
            when (selectedDetailTab.value) {
                0 -> {
                    if (eventos.value.isEmpty()) item { Text(stringResource(R.string.od_no_history), color = MaterialTheme.colorScheme.outline) }
                    // Events show in the reverse of the order getEventosOrcamento returns them,
                    // and EventoLabel must give a unique key per event.
                    items(eventos.value.reversed(), key = EventoLabel) { ev ->
                        Column {
                            // formatDataCurta falls back to the raw text when dataEvento does not
                            // parse.
                            Text("${formatDataCurta(ev.dataEvento)} · ${ev.tipo.label}", fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
                            Text(ev.conteudo, fontSize = 13.sp, maxLines = 4)
                        }
                    }
                }
                1 -> {
                    item { with(AddFollowUpButtonContent(showAddFollowUpDialog)) { invoke() } }
                    if (followups.value.isEmpty()) item { Text(stringResource(R.string.od_no_followups), color = MaterialTheme.colorScheme.outline) }
                    items(followups.value, key = FollowUpKey) { fu ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The toggle and delete handlers get the scope, the db and every
                            // holder that reloadOrcamentoData fills.
                            Checkbox(fu.feito, OrcamentoFollowUpToggle(scope, db, fu, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId))
                            Column(Modifier.weight(1f)) {
                                Text(fu.nota, fontSize = 13.sp)
                                Text(formatDataCurta(fu.dataAgendada), fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
                                // Overdue is a text comparison of ISO forms. A dataAgendada ending
                                // in T10:00 is a prefix of a current time ending in T10:00:05.123,
                                // so it sorts lower and the follow-up counts as overdue from the
                                // start of its minute. Follow-ups marked done are never flagged.
                                if (!fu.feito && fu.dataAgendada < LocalDateTime.now().toString()) {
                                    Text(stringResource(R.string.od_overdue), fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
                                }
                            }
                            IconButton(onClick = OrcamentoFollowUpDelete(scope, db, fu, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId)) {
                                Icon(Icons.Default.Delete, stringResource(R.string.delete))
                            }
                        }
                    }
                }
                else -> item { with(OrcamentoItemContent(orc, appNotes, db, orcamentoId, orcamento, itens, eventos, followups, trabalhoId)) { invoke() } }
            }
        }
    }

    // The remembered fields live inside this if, so they are dropped when the dialog closes and
    // each opening starts again from the defaults.
    if (showAddFollowUpDialog.value) {
        // Defaults to three days from today in yyyy-MM-dd form, at 10:00.
        val data = remember { mutableStateOf(LocalDate.now().plusDays(3).toString()) }
        val hora = remember { mutableStateOf("10:00") }
        val notaFU = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddFollowUpDialog.value = false },
            title = { Text(stringResource(R.string.od_new_followup)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(data.value, { data.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_followup_date_label)) }, singleLine = true)
                    OutlinedTextField(hora.value, { hora.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_followup_time_label)) }, singleLine = true)
                    OutlinedTextField(notaFU.value, { notaFU.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_followup_note_label)) },
                        placeholder = { Text(stringResource(R.string.od_followup_placeholder)) })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch(Dispatchers.IO) {
                        // Date and time are joined with a T into an ISO local date-time; with the
                        // default time it ends in T10:00, which is the form formatDataCurta and
                        // the overdue check read. Neither field is checked here, and the save runs
                        // on Dispatchers.IO.
                        saveFollowUpAndReload(db, orc, "${data.value}T${hora.value}", notaFU, showAddFollowUpDialog, selectedDetailTab,
                            orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId, context)
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { showAddFollowUpDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    if (showConvertDialog.value) {
        // Makes the job, closes the dialog and opens the job's screen, leaving this quote on the
        // back stack beneath it.
        val converter: (TipoTrabalho) -> Unit = { tipo ->
            val id = db.converterOrcamentoParaTrabalho(orcamentoId, tipo)
            setShowConvertDialog(showConvertDialog, false)
            Toast.makeText(context, context.getString(R.string.tv_convert_success), Toast.LENGTH_SHORT).show()
            navController.navigate("trabalho_detail/$id")
        }
        // Both confirm buttons convert, one per TipoTrabalho; only Cancel or dismissing the dialog
        // closes it without converting.
        AlertDialog(
            onDismissRequest = { setShowConvertDialog(showConvertDialog, false) },
            title = { Text(stringResource(R.string.tv_convert_dialog_title)) },
            text = { Text(stringResource(R.string.tv_convert_dialog_text) + "\n" + stringResource(R.string.tv_convert_choose_type)) },
            confirmButton = {
                TextButton(onClick = { converter(TipoTrabalho.TRABALHO) }) { Text(stringResource(R.string.tv_work_type)) }
                TextButton(onClick = { converter(TipoTrabalho.VENDA) }) { Text(stringResource(R.string.tv_sale_type)) }
            },
            dismissButton = { TextButton(onClick = { setShowConvertDialog(showConvertDialog, false) }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    if (showDeleteDialog.value) {
        // Deleting pops straight back without a reload, since this screen is leaving.
        AlertDialog(
            onDismissRequest = { setShowDeleteDialog(showDeleteDialog, false) },
            title = { Text(stringResource(R.string.delete_quote_title)) },
            text = { Text(stringResource(R.string.delete_quote_text)) },
            confirmButton = {
                TextButton(onClick = {
                    db.deletarOrcamento(orcamentoId)
                    setShowDeleteDialog(showDeleteDialog, false)
                    navController.popBackStack()
                }) { Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { setShowDeleteDialog(showDeleteDialog, false) }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    // Both sheets report through the same onSent, which closes them and reloads the screen.
    if (showEnviarSheet.value) EnviarOrcamentoSheet(orc, itens.value, onDismiss = { setShowEnviarSheet(showEnviarSheet, false) }, onSent = onSent)
    // An accepted follow-up plan is applied by aplicarPlanoOrcamento on Dispatchers.IO; it
    // receives showAiSheet and every holder that reloadOrcamentoData fills.
    if (showAiSheet.value) {
        AiOrcamentoSheet(orc, itens.value, eventos.value, followups.value, onDismiss = { setShowAiSheet(showAiSheet, false) }, onSend = onSent,
            onFollowUpsCreated = { plano ->
                scope.launch(Dispatchers.IO) { aplicarPlanoOrcamento(db, orc, plano, showAiSheet, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId) }
            })
    }
}

/** The send sheet: the quote by SMS to the client's phone, or by email with its PDF attached. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EnviarOrcamentoSheet(orc: Orcamento, itens: List<OrcamentoItem>, onDismiss: () -> Unit, onSent: (TipoEventoOrcamento, String, String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selectedTab = remember { mutableStateOf(0) }
    // The default texts are read from resources once per opening; the subject is formatted with
    // the quote number and the client name.
    val smsCorpo = remember { mutableStateOf(context.getString(R.string.od_default_sms_body)) }
    val assunto = remember { mutableStateOf(context.getString(R.string.od_default_subject_simple, orc.numeroOrcamento, orc.clienteNome)) }
    val corpo = remember { mutableStateOf(context.getString(R.string.od_default_email_body)) }
    val incluirPdf = remember { mutableStateOf(true) }
    // Disables the email button while a send is in flight; enviarOrcamentoSend clears it on both
    // outcomes.
    val isSending = remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.od_send_quote), fontWeight = FontWeight.Bold)
            TabRow(selectedTabIndex = selectedTab.value) { EnviarOrcamentoSheetTabs(selectedTab) }
            if (selectedTab.value == 0) {
                OutlinedTextField(smsCorpo.value, { smsCorpo.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_sms_message)) }, minLines = 4)
                enviarOrcamentoSheetCharacterCount(smsCorpo)
                // A blank phone only shows a toast. onSent runs, with a small JSON of the phone as
                // metadata, only when sendSmsCompat returns without throwing. Any exception shows
                // the error toast, records nothing and leaves the sheet open.
                Button(onClick = {
                    if (orc.clientePhone.isBlank()) {
                        Toast.makeText(context, context.getString(R.string.od_client_phone_missing), Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            sendSmsCompat(context, orc.clientePhone, smsCorpo.value)
                            Toast.makeText(context, context.getString(R.string.od_sms_sent), Toast.LENGTH_SHORT).show()
                            onSent(TipoEventoOrcamento.ENVIADO_SMS, smsCorpo.value, "{\"phone\":\"${orc.clientePhone}\"}")
                        } catch (e: Exception) {
                            Toast.makeText(context, context.getString(R.string.od_sms_error), Toast.LENGTH_LONG).show()
                        }
                    }
                }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.od_send_sms_action)) }
            } else {
                // The recipient is shown as stored; this tab does not check for a blank email
                // before sending.
                Text("${stringResource(R.string.od_to_label)} ${orc.clienteEmail}", fontSize = 13.sp)
                OutlinedTextField(assunto.value, { assunto.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_subject_value)) }, singleLine = true)
                OutlinedTextField(corpo.value, { corpo.value = it }, Modifier.fillMaxWidth(), minLines = 4)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(incluirPdf.value, { incluirPdf.value = it })
                    Text(stringResource(R.string.od_attach_pdf_email))
                }
                Button(onClick = EnviarOrcamentoClick(orc, context, scope, isSending, itens, incluirPdf, assunto, corpo, onSent),
                    Modifier.fillMaxWidth(), enabled = !isSending.value) {
                    with(EnviarOrcamentoButtonContent(isSending)) { invoke() }
                }
            }
        }
    }
}

/** The AI sheet: a message for the client written by the AI and sent, or a plan of follow-ups. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AiOrcamentoSheet(
    orc: Orcamento,
    itens: List<OrcamentoItem>,
    eventos: List<OrcamentoEvento>,
    followups: List<OrcamentoFollowUp>,
    onDismiss: () -> Unit,
    onSend: (TipoEventoOrcamento, String, String) -> Unit,
    onFollowUpsCreated: (List<Pair<String, String>>) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once when the sheet first composes, so a key saved elsewhere while the sheet is open is
    // not seen until it opens again.
    val apiKey = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("anthropic_api_key", "") ?: "" }
    val selectedTab = remember { mutableStateOf(0) }
    val instrucao = remember { mutableStateOf("") }
    val mensagemAi = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // The send type starts as SMS.
    val tipoEnvio = remember { mutableStateOf(TipoEventoOrcamento.ENVIADO_SMS) }
    val showConfirm = remember { mutableStateOf(false) }
    val instrucaoFU = remember { mutableStateOf("") }
    // The message tab and the plan tab each keep their own input, loading flag and result, so each
    // tab's work survives switching to the other while the sheet stays open.
    val isLoadingFU = remember { mutableStateOf(false) }
    val planoFU = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val purple = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C63FF))
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            TabRow(selectedTabIndex = selectedTab.value) {
                Tab(selectedTab.value == 0, AiOrcamentoSheetResetTab(selectedTab), text = { Text(stringResource(R.string.od_message_tab)) })
                Tab(selectedTab.value == 1, { selectedTab.value = 1 }, text = { Text(stringResource(R.string.od_followups_tab)) })
            }
            if (selectedTab.value == 0) {
                Text(stringResource(R.string.od_ai_message_desc), fontSize = 12.sp)
                OutlinedTextField(instrucao.value, { instrucao.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_message_instruction_label)) })
                Button(AiOrcamentoSendAction(apiKey, scope, instrucao, isLoading, context, orc, itens, eventos, mensagemAi), Modifier.fillMaxWidth(), colors = purple) {
                    AiGenerateButtonContent(isLoading)
                }
                // The message area appears once the generated text is not blank, and the plan area
                // further down appears once the plan has entries.
                AnimatedVisibility(mensagemAi.value.isNotBlank()) {
                    with(AiOrcamentoSheetVisibleContent(mensagemAi, orc, tipoEnvio, showConfirm, onSend)) { Content() }
                }
            } else {
                Text(stringResource(R.string.od_followup_plan_desc), fontSize = 12.sp)
                OutlinedTextField(instrucaoFU.value, { instrucaoFU.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.od_followup_instruction_label)) })
                Button(FollowUpPlanClick(apiKey, scope, instrucaoFU, isLoadingFU, context, orc, followups, planoFU), Modifier.fillMaxWidth(), colors = purple) {
                    GenerateFollowUpButtonContent(isLoadingFU)
                }
                AnimatedVisibility(planoFU.value.isNotEmpty()) { AiOrcamentoSheetFollowUpsContent(onFollowUpsCreated, planoFU, instrucaoFU) }
            }
        }
    }
    // The confirm dialog sits outside the sheet. The email wording is used only for ENVIADO_EMAIL;
    // every other type, the WhatsApp one included, gets the SMS wording.
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = AiOrcamentoSheetDismissAction(showConfirm),
            title = { Text(stringResource(R.string.od_confirm_send)) },
            text = { Text(stringResource(if (tipoEnvio.value == TipoEventoOrcamento.ENVIADO_EMAIL) R.string.od_confirm_send_email else R.string.od_confirm_send_sms)) },
            confirmButton = { TextButton(AiOrcamentoSheetSendAction(scope, showConfirm, context, orc, tipoEnvio, mensagemAi, onSend)) { Text(stringResource(R.string.od_send_short)) } },
            dismissButton = { TextButton(AiOrcamentoSheetDismissAction(showConfirm)) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

/** Reads the quote, its items, history, follow-ups, notes and the job made from it again. */
internal fun reloadOrcamentoData(
    db: DatabaseHelper,
    orcamentoId: Long,
    orcamento: MutableState<Orcamento?>,
    itens: MutableState<List<OrcamentoItem>>,
    eventos: MutableState<List<OrcamentoEvento>>,
    followups: MutableState<List<OrcamentoFollowUp>>,
    appNotes: MutableState<List<AppNote>>,
    trabalhoId: MutableState<Long?>
) {
    // Six reads in order, each assignment recomposing its readers; it runs on whichever thread
    // calls it.
    orcamento.value = db.getOrcamento(orcamentoId)
    itens.value = db.getItensOrcamento(orcamentoId)
    eventos.value = db.getEventosOrcamento(orcamentoId)
    followups.value = db.getFollowUpsOrcamento(orcamentoId)
    // Notes are looked up under the entity type "quote" with the id as text.
    appNotes.value = db.getAppNotes("quote", orcamentoId.toString())
    // Null when no job was made from this quote.
    trabalhoId.value = db.getTrabalhoIdDoOrcamento(orcamentoId)
}

/** The quote's summary inside its card: number, title, client, dates, total and its items. */
@Composable
internal fun OrcamentoDetailCardBody(orc: Orcamento, expandedItemsState: MutableState<Boolean>, itensState: MutableState<List<OrcamentoItem>>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(orc.numeroOrcamento, fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
        Text(orc.titulo, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(orc.clienteNome)
        // The phone, email, validity and sent-date lines are left out when blank; the sent date
        // goes through formatDataCurta.
        if (orc.clientePhone.isNotBlank()) Text(orc.clientePhone, fontSize = 13.sp)
        if (orc.clienteEmail.isNotBlank()) Text(orc.clienteEmail, fontSize = 13.sp)
        if (orc.dataValidade.isNotBlank()) Text("${stringResource(R.string.od_valid_until_line)}: ${orc.dataValidade}", fontSize = 13.sp)
        if (orc.dataEnvio.isNotBlank()) Text("${stringResource(R.string.od_sent_on)}: ${formatDataCurta(orc.dataEnvio)}", fontSize = 13.sp)
        // String.format uses the default locale, so 1234.5 with moeda EUR shows as 1234.50 EUR, or
        // as 1234,50 EUR where the decimal mark is a comma.
        Text("${stringResource(R.string.od_total)}: %.2f %s".format(orc.total, orc.moeda), fontWeight = FontWeight.Bold)
        // The VAT note shows only for a positive iva.
        if (orc.iva > 0) Text(stringResource(R.string.od_includes_vat), fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
        // The label is built from the flag and the loaded items, and the item list below animates
        // in and out with the same flag.
        TextButton(onClick = ToggleExpandedItemsAction(expandedItemsState)) { ExpandedItemsLabel(expandedItemsState.value, itensState.value) }
        AnimatedVisibility(expandedItemsState.value) { OrcamentoItensVisibleContent(orc, itensState) }
    }
}

/** Sends the quote's email over the saved SMTP account, with its PDF attached when asked; the outcome is shown on the main thread. */
internal suspend fun enviarOrcamentoSend(
    context: Context,
    orc: Orcamento,
    itens: List<OrcamentoItem>,
    isSending: MutableState<Boolean>,
    incluirPdf: MutableState<Boolean>,
    assunto: MutableState<String>,
    corpo: MutableState<String>,
    onSent: (TipoEventoOrcamento, String, String) -> Unit
) {
    try {
        // The PDF goes to the cache directory under a name built from the quote number. Slashes
        // become dashes, since a slash would be read as a folder: A/12 gives orcamento_A-12.pdf.
        // The same number reuses, and overwrites, the same file.
        val pdf = if (incluirPdf.value) {
            File(context.cacheDir, "orcamento_${orc.numeroOrcamento.replace("/", "-")}.pdf").also { OrcamentoPdfGenerator.generateToFile(context, orc, itens, it) }
        } else null
        // Newlines in the body become <br> tags, and the attachment path is null when no PDF was
        // made.
        EmailSender.send(EmailConfigStore.load(context), orc.clienteEmail, orc.clienteNome, assunto.value, corpo.value.replace("\n", "<br>"), pdf?.path)
        // The outcome touches Compose state and shows a Toast, so it is posted to the main looper;
        // that lets this function be called from a background coroutine.
        Handler(Looper.getMainLooper()).post {
            isSending.value = false
            Toast.makeText(context, context.getString(if (pdf != null) R.string.od_email_sent_with_pdf else R.string.od_email_sent), Toast.LENGTH_SHORT).show()
            // The metadata records the address and whether a PDF went along; onSent then records
            // the event, closes the sheets and reloads.
            onSent(TipoEventoOrcamento.ENVIADO_EMAIL, corpo.value, "{\"email\":\"${orc.clienteEmail}\",\"pdf\":${pdf != null}}")
        }
    } catch (e: Exception) {
        // Any exception, from building the PDF as well as from the send, lands here. The error
        // toast carries its message, no event is recorded, and the button is enabled again for a
        // retry.
        Handler(Looper.getMainLooper()).post {
            isSending.value = false
            Toast.makeText(context, context.getString(R.string.error_message, e.message ?: ""), Toast.LENGTH_LONG).show()
        }
    }
}

/** An ISO date-time as "03/05/2024 10:15"; other text is shown as it is. */
internal fun formatDataCurta(iso: String): String =
    try { LocalDateTime.parse(iso).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) } catch (_: Exception) { iso }

/** The internal notes' card inside the notes section. */
@Composable
internal fun notasInternasContent(orcamento: Orcamento) {
    // Shows notasInternas as stored, under a fixed heading.
    Column(Modifier.padding(10.dp)) {
        Text(stringResource(R.string.od_internal_notes), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(orcamento.notasInternas, fontSize = 13.sp)
    }
}

/**
 * Builds OrcamentoDetailNoteCard with the db and every holder that reloadOrcamentoData fills, then
 * invokes it with this ColumnScope as receiver.
 */
@Composable
internal fun ColumnScope.appNoteContent(
    note: AppNote,
    db: DatabaseHelper,
    orcamentoId: Long,
    orcamentoState: MutableState<Orcamento?>,
    itensState: MutableState<List<OrcamentoItem>>,
    eventosState: MutableState<List<OrcamentoEvento>>,
    followupsState: MutableState<List<OrcamentoFollowUp>>,
    appNotesState: MutableState<List<AppNote>>,
    trabalhoIdState: MutableState<Long?>
) = OrcamentoDetailNoteCard(note, db, orcamentoId, orcamentoState, itensState, eventosState, followupsState, appNotesState, trabalhoIdState).invoke(this)

/**
 * The label of the button that adds a follow-up by hand.
 */
@Composable
internal fun followUpButtonLabel() = Text(stringResource(R.string.od_add_followup_manual))

/**
 * Plain setters for the sheet and dialog flags; writing false removes the matching sheet or dialog
 * on the next recomposition.
 */
internal fun setShowEnviarSheet(showEnviarSheet: MutableState<Boolean>, show: Boolean) { showEnviarSheet.value = show }
internal fun setShowAiSheet(showAiSheet: MutableState<Boolean>, show: Boolean) { showAiSheet.value = show }
internal fun setShowConvertDialog(showConvertDialog: MutableState<Boolean>, show: Boolean) { showConvertDialog.value = show }
internal fun setShowDeleteDialog(showDeleteDialog: MutableState<Boolean>, show: Boolean) { showDeleteDialog.value = show }
