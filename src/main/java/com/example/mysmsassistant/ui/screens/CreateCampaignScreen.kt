/*
 * Builds a four-step campaign wizard. The user picks client columns, gives each a text, number or
 * date type, sets filters, then names the campaign and writes an SMS message or picks an email
 * template. All wizard state lives in remembered holders inside CreateCampaignScreen and is handed
 * to helper composables and click actions. The small step4 and set functions above read and write
 * single holders. Step 3 runs the client query on the IO dispatcher and moves to step 4 only after
 * the matching list has been replaced. Saving stays enabled until saved turns true, and only then
 * does the follow-up button appear.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.email.EmailTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Leitura e escrita do estado do passo 4, como os pedaços do assistente as chamam.
internal fun step4TipoCampanha(s: MutableState<String>) = s.value
internal fun step4SetTipoCampanha(s: MutableState<String>, v: String) { s.value = v }
internal fun step4CampaignName(s: MutableState<String>) = s.value
internal fun step4Mensagem(s: MutableState<TextFieldValue>) = s.value
internal fun step4SavedCampanhaId(s: MutableState<Long>) = s.value
internal fun setSavedCampanhaId(s: MutableState<Long>, v: Long) { s.value = v }
internal fun setSaved(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun step4SelectedEmailTemplate(s: MutableState<EmailTemplate?>) = s.value
/**
 * Despite its name, this function reads a nullable EmailTemplate holder, and the next one writes
 * to one.
 */
internal fun step4FilteredClientsSelected(s: MutableState<EmailTemplate?>) = s.value
internal fun step4FilteredClientsSetPreview(s: MutableState<EmailTemplate?>, v: EmailTemplate?) { s.value = v }
internal fun step4FilteredClientsTipo(s: MutableState<String>) = s.value
internal fun step4FilteredClientsTemplates(s: MutableState<List<MessageTemplate>>) = s.value
internal fun step4FilteredClientsEmailTemplates(s: MutableState<List<EmailTemplate>>) = s.value

/** Campanhas criadas antes da coluna tipo (v17) ganham-na aqui, antes de se gravar uma nova. */
internal fun ensureCampaignSchema(db: DatabaseHelper) {
    // colunaExiste guards the ALTER, so calling this on every save never adds the column twice.
    val w = db.writableDatabase
    // SQLite needs a non-null default to add a NOT NULL column, so every existing row gets 'sms'.
    if (!db.colunaExiste(w, "campanhas", "tipo")) w.execSQL("ALTER TABLE campanhas ADD COLUMN tipo TEXT NOT NULL DEFAULT 'sms'")
}

/**
 * Assistente de campanha: 1 colunas do CSV, 2 tipos, 3 filtros (clientes que os cumprem),
 * 4 nome, tipo de envio, mensagem com etiquetas ou modelo, SMS de teste e gravação.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CreateCampaignScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The database name is read once per screen, so a database switch made elsewhere is not seen
    // until the screen is recreated.
    val dbName = remember { DatabaseSelector.getActiveDbName(context) }
    val dbHelper = remember { DatabaseHelper(context, dbName) }
    val columns = remember {
        // Column names come from the query's result set, so they are known even when clientes has
        // no rows. The cursor is closed by use, and the query runs on the main thread on first
        // composition.
        dbHelper.readableDatabase.rawQuery("SELECT * FROM clientes LIMIT 1", null).use { c -> c.columnNames.filter { it !in HIDDEN_COLS } }
    }
    // Runs from 1 to 4; the else branch of the when below handles step 4.
    val step = remember { mutableStateOf(1) }
    val selectedColumns = remember { mutableStateListOf<String>() }
    // A column with no entry counts as "text" in the chips of step 2, but it is never treated as
    // "date".
    val columnTypes = remember { mutableStateMapOf<String, String>() }
    // An entry set here stays in the map even if the column's type is later changed away from
    // "date".
    val birthDateColumns = remember { mutableStateMapOf<String, Boolean>() }
    val inputValues = remember { mutableStateMapOf<String, Pair<String, String>>() }
    val operadoresSelecionados = remember { mutableStateMapOf<String, String>() }
    val selectedStatusIds = remember { mutableStateOf(emptySet<Long>()) }
    val selectedTags = remember { mutableStateOf(emptySet<String>()) }
    // Holds the filters accepted in step 3. An empty list means every client is included.
    val filters = remember { mutableStateOf(listOf<Triple<String, String, String>>()) }
    val matchingClients = remember { mutableStateListOf<Map<String, String>>() }
    val campaignName = remember { mutableStateOf("") }
    val tipoCampanha = remember { mutableStateOf("sms") }
    val mensagem = remember { mutableStateOf(TextFieldValue("")) }
    val templates = remember { mutableStateOf(listOf<MessageTemplate>()) }
    val emailTemplates = remember { mutableStateOf(listOf<EmailTemplate>()) }
    val selectedEmailTemplate = remember { mutableStateOf<EmailTemplate?>(null) }
    val previewEmailTemplate = remember { mutableStateOf<EmailTemplate?>(null) }
    val showTemplatePicker = remember { mutableStateOf(false) }
    val testNumber = remember { mutableStateOf("") }
    val testResult = remember { mutableStateOf<String?>(null) }
    val testSending = remember { mutableStateOf(false) }
    // -1 means no campaign has been saved yet.
    val savedCampanhaId = remember { mutableStateOf(-1L) }
    val saved = remember { mutableStateOf(false) }
    // The SMS templates screen opens from the template step; the templates are read again on return.
    val manageTemplates = remember { mutableStateOf(false) }
    // Keyed on the manage flag, so the templates are reloaded both when the templates screen opens
    // and when it closes.
    LaunchedEffect(dbName, manageTemplates.value) {
        withContext(Dispatchers.IO) { MessageTemplateLoader(context, dbName, templates, emailTemplates).load() }
    }
    // All holders are declared before this early return, so wizard data survives while the
    // templates screen is shown. The scroll state inside the Column does not survive and restarts
    // at the top.
    if (manageTemplates.value) { MessageTemplatesScreen { manageTemplates.value = false }; return }
    val stepNames = listOf(R.string.cc_step_columns, R.string.cc_step_types, R.string.cc_step_filters, R.string.cc_step_campaign)

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.cc_back_to_menu_arrow_left)) }
        Text(stringResource(R.string.cc_define_campaign_title), style = MaterialTheme.typography.titleLarge)
        // Os passos já feitos reabrem-se pelo seu chip; os seguintes só pelo botão Continuar.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A chip only reacts for steps before the current one; clicking the current or a later
            // step does nothing.
            stepNames.forEachIndexed { i, name ->
                FilterChip(
                    selected = step.value == i + 1,
                    onClick = { if (i + 1 < step.value) step.value = i + 1 },
                    label = { Text("${stringResource(R.string.cc_step_of)} ${i + 1} · ${stringResource(name)}") }
                )
            }
        }
        when (step.value) {
            1 -> {
                Text(stringResource(R.string.cc_csv_fields_section), style = MaterialTheme.typography.titleMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    columns.forEach { col ->
                        FilterChip(
                            selected = col in selectedColumns,
                            onClick = { if (col in selectedColumns) selectedColumns.remove(col) else selectedColumns.add(col) },
                            label = { Text(col) }
                        )
                    }
                }
                // Nothing stops continuing with no column selected; step 2 then lists nothing.
                Button(onClick = { step.value = 2 }) { Text(stringResource(R.string.continue_arrow)) }
            }
            2 -> {
                Text(stringResource(R.string.cc_step_types), style = MaterialTheme.typography.titleMedium)
                selectedColumns.forEach { col ->
                    Text(col, style = MaterialTheme.typography.labelLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("text", "number", "date").forEach { tipo ->
                            FilterChip(selected = (columnTypes[col] ?: "text") == tipo, onClick = { columnTypes[col] = tipo }, label = { Text(tipo) })
                        }
                    }
                    // The birth-date checkbox is offered only for columns typed as "date".
                    if (columnTypes[col] == "date") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = birthDateColumns[col] == true, onCheckedChange = { birthDateColumns[col] = it })
                            Text(stringResource(R.string.cc_is_birth_date_filter_age))
                        }
                    }
                }
                Button(onClick = { step.value = 3 }) { Text(stringResource(R.string.continue_arrow)) }
            }
            3 -> {
                Text(stringResource(R.string.cc_configure_filters_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.cc_configure_filters_subtitle), style = MaterialTheme.typography.bodySmall)
                Step3FilterSectionContent(selectedColumns, birthDateColumns, columnTypes, inputValues, operadoresSelecionados, listOf("=", ">", "<", "between"))
                // Sem filtros, a campanha inclui todos os clientes (selecionarTodos).
                Button(onClick = FilterFinishAction(inputValues, { f, crm ->
                    filters.value = f
                    // The query runs on the IO dispatcher. The list is then cleared and refilled
                    // on the caller's dispatcher, and the step advances only after that, so step 4
                    // never shows stale results.
                    scope.launch {
                        val found = withContext(Dispatchers.IO) {
                            FilteredClientesQuery(dbHelper, f, columnTypes, birthDateColumns, crm, f.isEmpty()).run()
                        }
                        matchingClients.clear()
                        matchingClients.addAll(found)
                        step.value = 4
                    }
                }, operadoresSelecionados, selectedStatusIds, selectedTags)) { Text(stringResource(R.string.cc_view_clients_arrow)) }
            }
            else -> {
                Text(stringResource(R.string.cc_matching_clients_subtitle), style = MaterialTheme.typography.titleMedium)
                // Shows the full match count, while the line below lists only the first five. A
                // missing name or phone_number is shown as empty.
                Text("${stringResource(R.string.cc_clients_included_count)}: ${matchingClients.size}")
                matchingClients.take(5).forEach { Text("${it["name"] ?: ""} · ${it["phone_number"] ?: ""}", style = MaterialTheme.typography.bodySmall) }
                OutlinedTextField(campaignName.value, { campaignName.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.campaign_name)) }, singleLine = true)
                Text(stringResource(R.string.cc_send_type), style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(tipoCampanha.value == "sms", { step4SetTipoCampanha(tipoCampanha, "sms") }, { Text(stringResource(R.string.cc_send_by_message)) })
                    FilterChip(tipoCampanha.value == "email", SetEmailCampaignType(tipoCampanha), { Text(stringResource(R.string.cc_send_by_email)) })
                }
                OutlinedButton(onClick = { showTemplatePicker.value = true }) {
                    with(Step4TemplateCountText(tipoCampanha, templates, emailTemplates)) { Content() }
                }
                TextButton(onClick = { manageTemplates.value = true }) { Text(stringResource(R.string.mt_templates_title)) }
                if (showTemplatePicker.value) {
                    // The callbacks, in order, set the picker's visibility, replace the SMS
                    // message, and set the chosen email template.
                    TemplatePickerCard(
                        tipoCampanha.value, templates.value, emailTemplates.value, selectedEmailTemplate.value,
                        { showTemplatePicker.value = it }, { mensagem.value = it }, { selectedEmailTemplate.value = it }
                    )
                }
                // SMS campaigns edit the message text; email campaigns show either the chosen
                // template or a hint to pick one.
                if (tipoCampanha.value == "sms") {
                    OutlinedTextField(mensagem.value, { mensagem.value = it }, Modifier.fillMaxWidth().heightIn(min = 120.dp), label = { Text(stringResource(R.string.campaign_message)) })
                    // Cada etiqueta {coluna} é trocada pelo valor do cliente no envio.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        columns.forEach { col ->
                            SuggestionChip(onClick = {
                                val texto = mensagem.value.text + "{$col}"
                                mensagem.value = TextFieldValue(texto, TextRange(texto.length))
                            }, label = { Text("{$col}") })
                        }
                    }
                    val chars = mensagem.value.text.length
                    // This counts ceil(length / 160), with a minimum of 1. For example, 0 gives 1,
                    // 160 gives (159 / 160) + 1 = 1, and 161 gives 2. Length is taken from the
                    // text with its tags, not from the text after each client's values are filled
                    // in.
                    Text("${stringResource(R.string.cc_characters_count)}: $chars · ${stringResource(R.string.cc_sms_count)}: ${if (chars == 0) 1 else (chars - 1) / 160 + 1}", style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(testNumber.value, { testNumber.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.cc_enter_phone_number)) }, singleLine = true)
                    // Disabled while testSending is true, which blocks a second tap during a send.
                    OutlinedButton(onClick = SendTestSmsAction(context, matchingClients, testNumber, testResult, mensagem, testSending), enabled = !testSending.value) {
                        Text(stringResource(R.string.cc_send_test_sms))
                    }
                    testResult.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                } else if (selectedEmailTemplate.value != null) {
                    Card { Step4SelectedTemplateRow(previewEmailTemplate, selectedEmailTemplate).Content() }
                } else {
                    Text(stringResource(R.string.cc_select_email_template_above), style = MaterialTheme.typography.bodySmall)
                }
                // The dialog shows whenever a preview template is set. Both dismissing and the
                // button clear that template through the helpers.
                previewEmailTemplate.value?.let { tpl ->
                    AlertDialog(
                        onDismissRequest = Step4ClearPreview(previewEmailTemplate),
                        confirmButton = { TextButton(onClick = Step4ClearPreviewNested(previewEmailTemplate)) { Text(stringResource(R.string.cc_cancel)) } },
                        title = { Text(stringResource(R.string.cc_preview_template_title)) },
                        text = { Text(tpl.bodyText) }
                    )
                }
                // Filters are read when this recomposes. Step 3 sets them before moving here, so
                // the action sees the current list.
                Button(
                    onClick = Step4SendCampaignClick(
                        context, scope, campaignName, tipoCampanha, mensagem, selectedEmailTemplate, dbHelper,
                        filters.value.isEmpty(), filters.value, columnTypes, savedCampanhaId, saved
                    ),
                    enabled = !saved.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.cc_save_campaign_with_icon)) }
                // The follow-up button appears only after saving, so the action can use the id
                // stored in savedCampanhaId.
                if (saved.value) {
                    Button(onClick = Step4NavigateAfterSave(navController, context, tipoCampanha, savedCampanhaId, campaignName), modifier = Modifier.fillMaxWidth()) {
                        Step4SendButtonLabel(tipoCampanha)
                    }
                }
            }
        }
    }
}
