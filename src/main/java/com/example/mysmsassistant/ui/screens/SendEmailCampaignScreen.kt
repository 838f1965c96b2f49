/*
 * Shows the email campaigns from the active database, with a row of filter chips and their counts,
 * and opens one campaign to send it with a chosen template. MySendEmailScreen keeps all the
 * screen's state in remembered MutableStates and passes those holders down, so each section reads
 * and writes the same shared values. A campaign opens either when tapped or from the campanhaId
 * route argument. Opening one sets sendingItem, which starts loading that campaign's recipients on
 * the IO dispatcher. SendCampaignSection then sends to each recipient not yet marked sent and
 * updates the recipients, counts and results as it goes. When it finishes it reloads the campaign
 * list so the cards show the new progress.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.email.SmtpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Ecrã das campanhas de email: a lista com os seus filtros e, para a campanha escolhida, o envio com um modelo.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MySendEmailScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no key, so the database that is active when the screen first composes is used
    // for as long as the screen stays composed.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    // The route send_email_screen/{campanhaId} opens that campaign's send at once.
    val preSelectedCampanhaId = remember { navController.currentBackStackEntry?.arguments?.getInt("campanhaId", -1)?.toLong() ?: -1L }
    // The SMTP settings and the check that they are complete are read once, when the screen enters
    // composition.
    val smtpConfig = remember { EmailConfigStore.load(context) }
    val smtpOk = remember { EmailConfigStore.isConfigured(context) }
    // Holds every campaign; the chosen filter is applied only when the list is drawn.
    val allItems = remember { mutableStateOf<List<CampanhaEmailEstado>>(emptyList()) }
    val templates = remember { mutableStateOf<List<EmailTemplate>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val filtro = remember { mutableStateOf(EmailFiltro.TODAS) }
    // Null shows the campaign list; a value shows the send view for that campaign.
    val sendingItem = remember { mutableStateOf<CampanhaEmailEstado?>(null) }
    val preSelectionDone = remember { mutableStateOf(false) }
    val selectedTemplate = remember { mutableStateOf<EmailTemplate?>(null) }
    val assunto = remember { mutableStateOf("") }
    val recipients = remember { mutableStateOf<List<EmailRecipient>>(emptyList()) }
    val loadingRecipients = remember { mutableStateOf(false) }
    val isSending = remember { mutableStateOf(false) }
    // These three hold the results of the last send run; LaunchedEffect(campanhaId) hides the
    // results again whenever a campaign is opened.
    val sentCount = remember { mutableStateOf(0) }
    val failedCount = remember { mutableStateOf(0) }
    val showResults = remember { mutableStateOf(false) }

    // Runs once on first composition and fills both the campaign list and the template list
    // through the shared states.
    LaunchedEffect(Unit) { loadEmailCampaigns(scope, db, allItems, templates) }
    // This reruns each time allItems gets a new list. The first list that holds the preselected id
    // opens that campaign. preSelectionDone then stops later reloads, such as the one after a
    // send, from reopening it after the user has gone back. With no route argument the id is -1.
    LaunchedEffect(allItems.value) {
        if (!preSelectionDone.value) allItems.value.firstOrNull { it.campanha.id == preSelectedCampanhaId }?.let {
            preSelectionDone.value = true
            sendingItem.value = it
        }
    }
    // Opening a campaign loads its clients that have an email.
    val campanhaId = sendingItem.value?.campanha?.id
    // The effect is keyed on the id, not the item. Going back sets it to null, so the effect
    // returns early. Opening the same campaign again restarts the effect and reloads its
    // recipients.
    LaunchedEffect(campanhaId) {
        if (campanhaId == null) return@LaunchedEffect
        loadingRecipients.value = true
        // Hides the results left over from a send in a previously opened campaign.
        showResults.value = false
        // The database read runs on IO, and its result is written back on the effect's own
        // dispatcher.
        recipients.value = withContext(Dispatchers.IO) { campaignEmailRecipients(db, campanhaId) }
        loadingRecipients.value = false
    }

    val item = sendingItem.value
    // Remembered once; it captures only the state holders, so it keeps working across
    // recompositions.
    val back = remember { sendEmailCampaignResetAction(sendingItem, selectedTemplate, assunto) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(item?.campanha?.nome ?: stringResource(R.string.email_campaign)) },
            navigationIcon = {
                IconButton({ if (item != null) back() else navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        if (item != null) {
            // LazyColumnContent builds the send view's items from all the shared states, including
            // allItems and sendingItem.
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = LazyColumnContent(
                    loadingRecipients, recipients, templates, selectedTemplate, assunto, context, showResults,
                    sentCount, failedCount, smtpOk, isSending, scope, item, smtpConfig, db, preSelectedCampanhaId,
                    loading, allItems, sendingItem
                )
            )
        } else {
            Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.email_campaigns_db_info), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                // Sets the order of the chips.
                val filtros = arrayOf<Any?>(EmailFiltro.TODAS, EmailFiltro.NAO_ENVIADAS, EmailFiltro.PARCIAIS, EmailFiltro.CONCLUIDAS)
                // Example: with 5 campaigns, 2 of them PARCIAIS, TODAS shows 5 and PARCIAIS shows
                // 2.
                val counts = EmailFiltro.values().associateWith { f -> if (f == EmailFiltro.TODAS) allItems.value.size else allItems.value.count { it.filtro == f } }
                LazyRow(Modifier.fillMaxWidth().padding(vertical = 8.dp).background(Color(0xFF3949AB), RoundedCornerShape(12.dp)),
                    contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // FiltroItemContent gives a composable lambda that is called here with this
                    // item scope and the chip's index.
                    items(filtros.size) { FiltroItemContent(filtros, counts, filtro)(this, it) }
                }
                // TODAS passes every campaign; any other filter keeps only the campaigns whose
                // filtro matches it.
                val items = allItems.value.filter { filtro.value == EmailFiltro.TODAS || it.filtro == filtro.value }
                if (items.isEmpty()) Text(stringResource(R.string.email_no_campaigns_for_filter), Modifier.padding(vertical = 24.dp))
                else EmailCampaignsLazyList(items, sendingItem, selectedTemplate, assunto)
            }
        }
    }
}

/**
 * The when has no else branch, so a new EmailFiltro value does not compile until it gets a label
 * here.
 */
@Composable
internal fun EmailFiltro.label(): String = stringResource(
    when (this) {
        EmailFiltro.NAO_ENVIADAS -> R.string.sc_pending_plural
        EmailFiltro.PARCIAIS -> R.string.email_filter_partial
        EmailFiltro.CONCLUIDAS -> R.string.sc_completed_feminine
        EmailFiltro.TODAS -> R.string.sc_all_feminine
    }
)

// The campaign's clients with an email; their columns fill the template's tags, {nome} and {phone} included.
// An address the campaign has already sent to starts as sent, so sending again skips it.
private fun campaignEmailRecipients(db: DatabaseHelper, campanhaId: Long): List<EmailRecipient> =
    db.getClientesDaCampanha(campanhaId).filter { !it["email"].isNullOrBlank() }.map {
        // A missing name or phone becomes an empty string, so its tag is replaced with nothing
        // instead of being left in the text.
        val name = it["name"] ?: ""
        val phone = it["phone_number"] ?: ""
        // The filter above rules out a null here. The address is trimmed, so the sent lookup, the
        // send and the record all use it without spaces.
        val email = it["email"]!!.trim()
        // In a map plus, the right side wins, so nome and phone replace any columns that already
        // have those names.
        EmailRecipient(name, email, phone, it + mapOf("nome" to name, "phone" to phone),
            if (db.foiEnviadoPara(campanhaId, email)) SendState.SENT else SendState.PENDING)
    }

/**
 * Replaces each {key} with its value, one entry at a time. For example, "Olá {nome}" with nome set
 * to "X" gives "Olá X". With empty data the text comes back unchanged.
 */
private fun fillTags(text: String, data: Map<String, String>) =
    data.entries.fold(text) { acc, (key, value) -> acc.replace("{$key}", value) }

@Composable
internal fun EmailCampanhaCard(campanhaEstado: CampanhaEmailEstado, onEnviar: () -> Unit) {
    // Each card keeps its own expanded flag, which starts collapsed.
    val expanded = remember { mutableStateOf(false) }
    // Any filtro other than CONCLUIDAS and PARCIAIS shows as pending.
    val (estadoLabel, estadoColor) = when (campanhaEstado.filtro) {
        EmailFiltro.CONCLUIDAS -> stringResource(R.string.email_status_completed) to Color(0xFF43A047)
        EmailFiltro.PARCIAIS -> stringResource(R.string.email_status_partial) to Color(0xFFFB8C00)
        else -> stringResource(R.string.pending) to Color(0xFF3949AB)
    }
    // Tapping anywhere on the card toggles the details, which hold the send action onEnviar.
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { expanded.value = !expanded.value }, shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(campanhaEstado.campanha.nome, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                    Text(campanhaEstado.campanha.dataCriacao, fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
                }
                // The badge is tinted with its own status colour at 12% alpha.
                Surface(shape = RoundedCornerShape(6.dp), color = estadoColor.copy(alpha = 0.12f)) {
                    EmailCampanhaLabelText(estadoLabel, estadoColor)
                }
            }
            // The bar's fill comes from emailCampanhaTaxa for this campaign.
            LinearProgressIndicator(progress = emailCampanhaTaxa(campanhaEstado), modifier = Modifier.fillMaxWidth().padding(top = 10.dp))
            if (expanded.value) EmailCampanhaDetails(campanhaEstado, onEnviar)
        }
    }
}

@Composable
internal fun EmailStatBox(value: String, label: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontWeight = FontWeight.Bold, fontSize = 20.sp)
        Text(label, fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
    }
}

@Composable
internal fun EmailStatPill(modifier: Modifier, value: String, label: String, color: Color) {
    // Uses the same 12% tint of the given colour as the campaign card's badge, with the label in
    // full colour.
    Surface(modifier, shape = RoundedCornerShape(10.dp), color = color.copy(alpha = 0.12f)) {
        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(value, color = color, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(label, fontSize = 11.sp, color = color)
        }
    }
}

@Composable
internal fun LoadingRecipientsSection(loadingRecipients: MutableState<Boolean>, recipients: MutableState<List<EmailRecipient>>) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.recipients_with_email), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // A spinner shows while recipients load, and the count shows once they have loaded.
            if (loadingRecipients.value) CircularProgressIndicator(Modifier.padding(4.dp))
            else Text("${recipients.value.size}", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        // The error appears only after loading has ended with no recipients, so it does not flash
        // while loading.
        if (!loadingRecipients.value && recipients.value.isEmpty())
            Text(stringResource(R.string.no_recipients_email), Modifier.padding(start = 14.dp, bottom = 14.dp), color = MaterialTheme.colorScheme.error)
    }
}

// Choosing a template also gives the subject its header title while the subject is empty.
@Composable
internal fun TemplateSection(
    templates: MutableState<List<EmailTemplate>>,
    selectedTemplate: MutableState<EmailTemplate?>,
    assunto: MutableState<String>,
    context: Context,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.select_template), fontWeight = FontWeight.SemiBold)
        if (templates.value.isEmpty()) Text(stringResource(R.string.et_no_templates_subtitle), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
        templates.value.forEach { tpl ->
            FilterChip(selectedTemplate.value?.id == tpl.id, {
                selectedTemplate.value = tpl
                // A blank header title falls back to titulo. A subject that is already filled,
                // whether typed or set by an earlier template, is left as it is.
                if (assunto.value.isBlank()) assunto.value = tpl.headerTitle.ifBlank { tpl.titulo }
            }, { Text(tpl.titulo) }, Modifier.fillMaxWidth())
        }
    }
}

@Composable
internal fun SubjectSection(assunto: MutableState<String>) {
    // The subject is stored raw, and fillTags fills in its placeholders for each recipient when
    // sending.
    OutlinedTextField(
        assunto.value, { assunto.value = it }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(stringResource(R.string.write_subject)) },
        placeholder = { Text(stringResource(R.string.subject_example)) },
        supportingText = { Text(stringResource(R.string.subject_placeholders)) }
    )
}

/**
 * Returns the item lambda for items(count), and each call reads its recipient by index. A FAILED
 * row also shows the error message it got.
 */
internal fun RecipientItemContent(items: List<EmailRecipient>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val r = items[index]
    val (label, color) = when (r.state) {
        SendState.SENT -> stringResource(R.string.ag_sent_short) to Color(0xFF43A047)
        SendState.FAILED -> stringResource(R.string.email_failed_plural) to Color(0xFFE53935)
        else -> stringResource(R.string.pending) to Color(0xFFFB8C00)
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(r.name, fontSize = 14.sp)
            Text(r.email, fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
            if (r.errorMsg.isNotBlank()) Text(r.errorMsg, fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
        }
        Text(label, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Sends the template to each recipient not yet sent, with its tags filled from that client, records each send
// in the campaign and reloads the campaign list with the new counts.
@Composable
internal fun SendCampaignSection(
    smtpOk: Boolean,
    isSending: MutableState<Boolean>,
    selectedTemplate: MutableState<EmailTemplate?>,
    assunto: MutableState<String>,
    recipients: MutableState<List<EmailRecipient>>,
    context: Context,
    scope: CoroutineScope,
    sentCount: MutableState<Int>,
    failedCount: MutableState<Int>,
    showResults: MutableState<Boolean>,
    campanhaEstado: CampanhaEmailEstado,
    smtpConfig: SmtpConfig,
    db: DatabaseHelper,
    preSelectedCampanhaId: Long,
    loading: MutableState<Boolean>,
    allItems: MutableState<List<CampanhaEmailEstado>>,
    templates: MutableState<List<EmailTemplate>>,
    sendingItem: MutableState<CampanhaEmailEstado?>,
) {
    // Counts both PENDING and FAILED recipients, so a new press retries the failures but never
    // sends to someone already sent.
    val pending = recipients.value.count { it.state != SendState.SENT }
    Button(
        onClick = {
            val template = selectedTemplate.value ?: return@Button
            if (!smtpOk) {
                Toast.makeText(context, context.getString(R.string.smtp_not_configured), Toast.LENGTH_LONG).show()
                return@Button
            }
            scope.launch {
                isSending.value = true
                // Counts restart at zero on every run.
                sentCount.value = 0
                failedCount.value = 0
                // The loop walks a snapshot taken when the run starts; replacing items in
                // recipients.value inside the loop does not change which recipients are sent.
                for (r in recipients.value.filter { it.state != SendState.SENT }) {
                    // Sends go out one at a time on IO. runCatching turns any exception from
                    // filling, sending or recording into error, so one failure does not stop the
                    // rest.
                    val error = withContext(Dispatchers.IO) {
                        runCatching {
                            // The subject is read again for each recipient, and a blank subject
                            // falls back to the template title.
                            val subject = fillTags(assunto.value.ifBlank { template.titulo }, r.data)
                            EmailSender.send(smtpConfig, r.email, r.name, subject, EmailSender.buildHtml(template, smtpConfig, r.data))
                            // This runs only if send returned without throwing.
                            db.registrarEnvioEmailParaCampanha(campanhaEstado.campanha.id, r.email, r.name, subject)
                        }.exceptionOrNull()
                    }
                    if (error == null) sentCount.value++ else failedCount.value++
                    val done = r.copy(state = if (error == null) SendState.SENT else SendState.FAILED, errorMsg = error?.message ?: "")
                    // The recipient is matched by identity: the snapshot holds the same objects as
                    // the list, so === finds exactly this one even if two entries are equal.
                    recipients.value = recipients.value.map { if (it === r) done else it }
                }
                isSending.value = false
                showResults.value = true
                // Reloads the campaigns so the cards and filter counts reflect the sends just
                // recorded.
                loadEmailCampaigns(scope, db, allItems, templates)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isSending.value && selectedTemplate.value != null && pending > 0,
        shape = RoundedCornerShape(12.dp)
    ) {
        // A spinner replaces the label while sending, when the button is also disabled.
        if (isSending.value) CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp)
        else Text(stringResource(R.string.email_send_with_count, pending))
    }
}
