/*
 * Lists the email templates stored in the active database as cards. When a template is being
 * created or edited, a three-step wizard replaces the whole screen. The screen holds the shared
 * state: the loaded templates, the client column names offered as tags, a loading flag, and either
 * the template under edit or the new-template flag. reloadEmailTemplates fills the first three off
 * the main thread, on entry and after each save. The wizard keeps its own copy of every field and
 * hands a finished EmailTemplate back through onSave. The screen writes it on IO, then closes the
 * wizard and reloads.
 */
package com.example.mysmsassistant.ui.screens

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HorizontalRule
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import com.example.mysmsassistant.email.EmailTemplate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Ecrã "Modelos de email": lista dos modelos e o assistente de 3 passos que os cria e edita.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailTemplatesScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once while the screen stays composed, bound to whichever database is active at that
    // moment.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    // dbColumns holds the column names that the wizard's content step turns into tag chips.
    val templates = remember { mutableStateOf<List<EmailTemplate>>(emptyList()) }
    val dbColumns = remember { mutableStateOf<List<String>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the empty-state message.
    val loading = remember { mutableStateOf(true) }
    val editTemplate = remember { mutableStateOf<EmailTemplate?>(null) }
    val showWizard = remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once per entry into the screen. The loading itself is launched in
    // the screen's own scope, not in this effect's coroutine.
    LaunchedEffect(Unit) { reloadEmailTemplates(scope, loading, db, templates, dbColumns) }

    // Editar um modelo (editTemplate) ou criar um novo (showWizard) abre o assistente.
    if (showWizard.value || editTemplate.value != null) {
        // Clears both flags, because either one alone keeps the wizard open.
        val close = { editTemplate.value = null; showWizard.value = false }
        // The trailing lambda is the wizard's onSave; editTemplate is null when a new template is
        // being made.
        EmailTemplateWizard(editTemplate.value, dbColumns.value, close) { template ->
            scope.launch {
                // The write runs on IO. The toast, close and reload that follow run back on the
                // scope's main-thread dispatcher.
                withContext(Dispatchers.IO) { db.saveEmailTemplate(template) }
                Toast.makeText(context, context.getString(R.string.template_guardado), Toast.LENGTH_SHORT).show()
                // close() runs only after the write returns, so the wizard stays on screen until
                // the template is stored.
                close()
                reloadEmailTemplates(scope, loading, db, templates, dbColumns)
            }
        }
        // Returning here keeps the list Scaffold out of composition while the wizard is open. The
        // list state above is remembered, so it is still there when the wizard closes.
        return
    }
    // Remembered once and given the state holders, so the same click handler serves both the
    // floating button and the empty-state button.
    val openWizard = remember { OpenNewTemplateWizard(editTemplate, showWizard) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.et_email_templates_title)) },
                navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, stringResource(R.string.back)) } }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = openWizard,
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text(stringResource(R.string.et_new_template)) }
            )
        }
    ) { padding ->
        when {
            // Checked first, so the spinner takes priority over the empty message while a reload
            // is running.
            loading.value -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) { CircularProgressIndicator() }
            templates.value.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(padding).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.et_no_templates_yet), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                Text(stringResource(R.string.et_no_templates_subtitle), color = MaterialTheme.colorScheme.outline, fontSize = 13.sp)
                // The empty state offers the same action as the floating button.
                Button(onClick = openWizard) { Text(stringResource(R.string.et_create_first_template)) }
            }
            else -> LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = EmailTemplatesLazyContent(templates, editTemplate, scope, db, loading, dbColumns)
            )
        }
    }
}

// Relê os modelos e as colunas dos clientes (as etiquetas do texto) em IO.
internal fun reloadEmailTemplates(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    db: DatabaseHelper,
    templates: MutableState<List<EmailTemplate>>,
    dbColumns: MutableState<List<String>>,
) {
    scope.launch {
        // Set on every reload, not just the first, so the list is swapped for the spinner while
        // data is fetched.
        loading.value = true
        // These holders carry the results out of the IO block; EmailTemplatesReloader is given
        // them to fill during load().
        val loadedTemplates = Ref.ObjectRef<List<EmailTemplate>>()
        val loadedColumns = Ref.ObjectRef<List<String>>()
        withContext(Dispatchers.IO) { EmailTemplatesReloader(db, loadedTemplates, loadedColumns).load() }
        // Assigned back on the scope's dispatcher after withContext returns. loading is cleared
        // only after both lists are in place.
        templates.value = loadedTemplates.element
        dbColumns.value = loadedColumns.element
        loading.value = false
    }
}

// Espaço no fim da lista para o botão flutuante não tapar o último modelo.
@Composable
internal fun LazyItemScope.EmailTemplatesFooter() {
    Spacer(Modifier.height(72.dp))
}

/**
 * Each entry holds a stored id, a label resource and a description resource. The first entry is
 * the fallback label for unknown styles on the cards, so its position matters.
 */
private val EMAIL_LAYOUTS = listOf(
    Triple("classic", R.string.template_classic, R.string.template_classic_desc),
    Triple("modern", R.string.et_template_modern, R.string.et_template_modern_desc),
    Triple("minimal", R.string.et_template_minimal, R.string.et_template_minimal_desc),
)

@Composable
internal fun EmailTemplateCard(template: EmailTemplate, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Any layoutStyle that matches no id is labelled with the first entry's text.
    val layout = EMAIL_LAYOUTS.firstOrNull { it.first == template.layoutStyle } ?: EMAIL_LAYOUTS[0]
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // A small dot in the template's primary colour, parsed by hexColor.
            Box(Modifier.size(14.dp).clip(CircleShape).background(hexColor(template.primaryColor)))
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(template.titulo, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                Text(
                    "${stringResource(layout.second)} · ${template.criadoEm.take(10)}",
                    color = MaterialTheme.colorScheme.outline, fontSize = 11.sp
                )
            }
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, stringResource(R.string.et_edit_template)) }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, stringResource(R.string.delete), tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws on text it cannot read, for
 * example "12ab" with no leading #. Any such failure draws the fixed fallback colour instead of
 * crashing the card.
 */
private fun hexColor(hex: String): Color =
    try { Color(android.graphics.Color.parseColor(hex)) } catch (_: Exception) { Color(0xFF1565C0) }

/**
 * remember has no key, so only the value from the first composition is kept and a different
 * argument on later recompositions is ignored. The wizard relies on this to seed each field once
 * from the template.
 */
@Composable
private fun rememberField(value: String) = remember { mutableStateOf(value) }

// Assistente: 1) layout e cores, 2) elementos extra, 3) conteúdo base; guarda com onSave.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun EmailTemplateWizard(
    initial: EmailTemplate?,
    dbColumns: List<String>,
    onClose: () -> Unit,
    onSave: (EmailTemplate) -> Unit,
) {
    // A new template starts from EmailTemplate()'s defaults. In both cases save copies t, so
    // properties the wizard does not edit keep t's values.
    val t = initial ?: EmailTemplate()
    // 0 is layout and colours, 1 is extra elements and 2 is base content. The bottom buttons and
    // the tabs keep it within 0..2.
    val step = remember { mutableStateOf(0) }
    // Every field is its own state held at wizard level. Only the current step's fields are
    // composed, so text typed in one step survives switching to another step.
    val titulo = rememberField(t.titulo)
    val layoutStyle = rememberField(t.layoutStyle)
    val primaryColor = rememberField(t.primaryColor)
    val bgColor = rememberField(t.bgColor)
    val headerTitle = rememberField(t.headerTitle)
    val headerSubtitle = rememberField(t.headerSubtitle)
    val bodyText = rememberField(t.bodyText)
    val footerText = rememberField(t.footerText)
    val heroImageUrl = rememberField(t.heroImageUrl)
    val heroImageAlt = rememberField(t.heroImageAlt)
    val bulletPoints = rememberField(t.bulletPoints)
    val highlightText = rememberField(t.highlightText)
    val highlightBg = rememberField(t.highlightBgColor)
    val ctaText = rememberField(t.ctaText)
    val ctaUrl = rememberField(t.ctaUrl)
    val ctaStyle = rememberField(t.ctaStyle)
    val secondaryText = rememberField(t.secondaryText)
    val dividerText = rememberField(t.dividerText)
    val footerLinks = rememberField(t.footerLinks)
    // Cada elemento extra tem o seu campo principal; um elemento está ativo quando esse campo tem texto.
    val mainFields = mapOf(
        "hero_image" to heroImageUrl, "bullets" to bulletPoints, "highlight" to highlightText, "cta" to ctaText,
        "secondary" to secondaryText, "divider" to dividerText, "footer_links" to footerLinks,
    )
    // Computed once from the seeded fields. Editing a template whose only non-blank main field is
    // ctaText starts with just "cta" switched on. A new template starts with whatever
    // EmailTemplate()'s defaults make non-blank.
    val active = remember { mutableStateOf(mainFields.filterValues { it.value.isNotBlank() }.keys) }
    // Rebuilt on every recomposition to pick up the string resources. Each id has to match a key
    // of mainFields and the ids that on() is called with in save.
    val elements = listOf(
        EmailElementDef("hero_image", stringResource(R.string.hero_image), stringResource(R.string.hero_image_desc), Icons.Default.Image),
        EmailElementDef("bullets", stringResource(R.string.bullet_list), stringResource(R.string.bullet_list_desc), Icons.Default.List),
        EmailElementDef("highlight", stringResource(R.string.highlight_box), stringResource(R.string.highlight_box_desc), Icons.Default.Star),
        EmailElementDef("cta", stringResource(R.string.cta_button), stringResource(R.string.cta_button_desc), Icons.Default.TouchApp),
        EmailElementDef("secondary", stringResource(R.string.secondary_text), stringResource(R.string.secondary_text_desc), Icons.Default.Notes),
        EmailElementDef("divider", stringResource(R.string.divider_with_text), stringResource(R.string.divider_with_text_desc), Icons.Default.HorizontalRule),
        EmailElementDef("footer_links", stringResource(R.string.footer_links), stringResource(R.string.footer_links_desc), Icons.Default.Link),
    )
    // Os campos de um elemento desligado não entram no modelo.
    fun on(id: String, value: MutableState<String>) = if (id in active.value) value.value else ""
    // Only disabled elements are blanked. Switching off cta with ctaText "Buy" saves both ctaText
    // and ctaUrl as empty, while ctaStyle and highlightBgColor are saved whatever the switches
    // say. Title, layout, colours and base content are always taken as typed.
    val save = {
        onSave(t.copy(
            titulo = titulo.value, layoutStyle = layoutStyle.value, primaryColor = primaryColor.value, bgColor = bgColor.value,
            headerTitle = headerTitle.value, headerSubtitle = headerSubtitle.value, bodyText = bodyText.value, footerText = footerText.value,
            heroImageUrl = on("hero_image", heroImageUrl), heroImageAlt = on("hero_image", heroImageAlt),
            bulletPoints = on("bullets", bulletPoints), highlightText = on("highlight", highlightText), highlightBgColor = highlightBg.value,
            ctaText = on("cta", ctaText), ctaUrl = on("cta", ctaUrl), ctaStyle = ctaStyle.value,
            secondaryText = on("secondary", secondaryText), dividerText = on("divider", dividerText), footerLinks = on("footer_links", footerLinks),
        ))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (initial == null) R.string.et_new_template else R.string.et_edit_template)) },
                navigationIcon = { IconButton(onClose) { Icon(Icons.Default.ArrowBack, stringResource(R.string.back)) } }
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Previous shows from step 1 on, and Next up to step 1. On step 2, Save replaces
                // Next and stays disabled while the name typed on step 0 is blank.
                if (step.value > 0) OutlinedButton({ step.value-- }, Modifier.weight(1f)) { Text(stringResource(R.string.et_previous)) }
                if (step.value < 2) Button({ step.value++ }, Modifier.weight(1f)) { Text(stringResource(R.string.et_next)) }
                else Button(save, Modifier.weight(1f), enabled = titulo.value.isNotBlank()) { Text(stringResource(R.string.save)) }
            }
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The tabs allow jumping straight to any step, bypassing the Previous and Next
            // buttons.
            TabRow(selectedTabIndex = step.value) {
                listOf(R.string.et_step_layout, R.string.et_step_elements, R.string.et_step_content).forEachIndexed { i, label ->
                    Tab(selected = step.value == i, onClick = { step.value = i }, text = { Text(stringResource(label)) })
                }
            }
            when (step.value) {
                0 -> {
                    OutlinedTextField(titulo.value, { titulo.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.et_template_name)) }, singleLine = true)
                    WizardTitle(R.string.et_choose_base_layout, R.string.et_choose_base_layout_desc)
                    EMAIL_LAYOUTS.forEach { (id, label, desc) ->
                        Card(Modifier.fillMaxWidth().clickable { layoutStyle.value = id }, shape = RoundedCornerShape(10.dp)) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(stringResource(label), fontWeight = FontWeight.SemiBold)
                                    Text(stringResource(desc), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                                }
                                // The card and its chip both set the same layoutStyle. Because it
                                // holds a single id, at most one chip appears selected, and none
                                // if the stored style matches no entry.
                                FilterChip(layoutStyle.value == id, { layoutStyle.value = id }, { Text(stringResource(label)) })
                            }
                        }
                    }
                    Text(stringResource(R.string.et_colors), fontWeight = FontWeight.SemiBold)
                    ColorPickerField(stringResource(R.string.et_primary_color), primaryColor.value, { primaryColor.value = it }, Modifier.fillMaxWidth())
                    // Only the background picker is given LIGHT_PALETTE. The primary picker uses
                    // whatever ColorPickerField falls back to without that argument.
                    ColorPickerField(stringResource(R.string.et_background_color), bgColor.value, { bgColor.value = it }, Modifier.fillMaxWidth(), LIGHT_PALETTE)
                }
                1 -> {
                    WizardTitle(R.string.et_extra_elements, R.string.et_extra_elements_desc)
                    elements.forEach { element ->
                        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
                            Column(Modifier.padding(12.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(element.icon, null, Modifier.size(20.dp))
                                    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                                        Text(element.label, fontWeight = FontWeight.SemiBold)
                                        Text(element.description, fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                                    }
                                    // Turning a switch off only removes the id from active. The
                                    // element's text stays in its state, so switching it back on
                                    // restores it, and save decides what is kept. A new Set is
                                    // assigned each time, which is what lets Compose see the
                                    // change.
                                    Switch(element.id in active.value, { on ->
                                        active.value = if (on) active.value + element.id else active.value - element.id
                                    })
                                }
                                AnimatedVisibility(element.id in active.value) {
                                    // All optional-field states are passed to every card, whatever
                                    // element the card is for.
                                    EmailElementFields(element, heroImageUrl, heroImageAlt, bulletPoints, highlightText, highlightBg,
                                        ctaText, ctaUrl, ctaStyle, secondaryText, dividerText, footerLinks)
                                }
                            }
                        }
                    }
                }
                else -> {
                    WizardTitle(R.string.et_base_content, R.string.et_base_content_desc)
                    OutlinedTextField(headerTitle.value, { headerTitle.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text(stringResource(R.string.et_header_title)) },
                        placeholder = { Text(stringResource(R.string.et_header_title_placeholder)) })
                    OutlinedTextField(headerSubtitle.value, { headerSubtitle.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text(stringResource(R.string.et_subtitle_optional)) },
                        placeholder = { Text(stringResource(R.string.et_subtitle_placeholder)) })
                    VoiceTextField(bodyText.value, { bodyText.value = it }, stringResource(R.string.et_main_text), Modifier.fillMaxWidth(),
                        stringResource(R.string.et_main_text_placeholder), minLines = 4, maxLines = 10)
                    // Etiquetas das colunas dos clientes, preenchidas por cliente no envio.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each column becomes a chip. Tapping the chip for a column named name
                        // passes the tag "{name}" and the body state to appendEmailTag. With no
                        // columns loaded, no chips appear.
                        dbColumns.forEach { col -> AssistChip({ appendEmailTag(bodyText, "{$col}") }, { Text("{$col}") }) }
                    }
                    // Unlike the header fields, the footer field is not singleLine, so it accepts
                    // several lines.
                    OutlinedTextField(footerText.value, { footerText.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.et_footer_text_optional)) },
                        placeholder = { Text(stringResource(R.string.et_footer_text_placeholder)) })
                }
            }
        }
    }
}

@Composable
private fun WizardTitle(title: Int, subtitle: Int) {
    // title and subtitle are string resource ids, not text.
    Column {
        Text(stringResource(title), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        Text(stringResource(subtitle), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
    }
}
