/*
 * Lists the active database's SMS campaigns with their send progress, and lets the user filter,
 * search, expand, edit and send them. reload rebuilds campanhas from the database, pairing each
 * campaign with its sent and total counts. The counts, the visible list and the colours are all
 * derived from that list on every recomposition. Expanding a card shows its actions: editing fills
 * editMensagem and editTags and then sets editingItem, which shows the edit card, and clearing
 * editingItem later triggers a reload, as does each resume of the screen.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector

@Composable
internal fun label(filtro: SmsFiltro): String = stringResource(
    when (filtro) {
        // Maps each filter to its label. The when covers every SmsFiltro value, so adding a value
        // will not compile until it gets a label here.
        SmsFiltro.NAO_ENVIADAS -> R.string.sc_pending_count
        SmsFiltro.PARCIAIS -> R.string.sc_partial
        SmsFiltro.CONCLUIDAS -> R.string.sc_completed_feminine
        SmsFiltro.TODAS -> R.string.sc_all_feminine
    }
)

@Composable
internal fun FilterCountBadge(count: Int) {
    Text(count.toString(), Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun SmsStatBox(value: String, label: String, color: Color) {
    Column {
        Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
    }
}

@Composable
internal fun SmsCampanhaCardEditLabel() {
    Icon(Icons.Default.Edit, null, Modifier.size(16.dp))
    Text(stringResource(R.string.sc_edit_message_title), Modifier.padding(start = 6.dp), fontSize = 12.sp)
}

@Composable
internal fun SmsCampanhaCardButtonLabel(item: CampanhaSmsEstado) {
    Icon(Icons.Default.Send, null, Modifier.size(16.dp))
    // With pending sends, for example pendentes 3, the label reads the send-pending text followed
    // by "(3)"; at zero it shows the resend text.
    Text(
        if (item.pendentes > 0) "${stringResource(R.string.sc_send_pending)} (${item.pendentes})" else stringResource(R.string.sc_resend),
        Modifier.padding(start = 6.dp), fontSize = 12.sp
    )
}

/**
 * Campanhas SMS da base ativa com o seu estado de envio: filtro por estado, pesquisa, contagens,
 * edição da mensagem e envio (com confirmação) no ecrã de envio. Recarrega ao voltar a este ecrã.
 */
@Composable
fun SendCampaignScreen(preSelectedId: Long) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Opened once with the active database name at first composition; choosing another database
    // elsewhere does not reopen it while this screen stays in composition.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val campanhas = remember { mutableStateOf(listOf<CampanhaSmsEstado>()) }
    val filtro = remember { mutableStateOf<SmsFiltro?>(SmsFiltro.TODAS) }
    val query = remember { mutableStateOf("") }
    // Starts expanded on preSelectedId; the code uses -1L when an open card is tapped again, so
    // that no id matches.
    val expandedId = remember { mutableStateOf(preSelectedId) }
    val editingItem = remember { mutableStateOf<CampanhaSmsEstado?>(null) }
    val editMensagem = remember { mutableStateOf(TextFieldValue("")) }
    val editTags = remember { mutableStateOf(listOf<String>()) }
    fun reload() {
        // Only campaigns whose tipo is exactly "sms" are kept. getEstatisticasEnvio gives (sent,
        // total), which are passed to CampanhaSmsEstado in the order campaign, total, sent.
        campanhas.value = db.getTodasCampanhas().filter { it.tipo == "sms" }.map { c ->
            val (enviados, total) = db.getEstatisticasEnvio(c.id)
            CampanhaSmsEstado(c, total, enviados)
        }
    }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { reload() }
    // Keyed on editingItem: it runs on first composition while editingItem is null, and again each
    // time the edit card closes, so the list is read fresh after editing.
    LaunchedEffect(editingItem.value) { if (editingItem.value == null) reload() }

    // TODAS counts every campaign, the other filters only their own. With 5 campaigns of which 2
    // are completed, TODAS shows 5 and CONCLUIDAS 2.
    val counts = SmsFiltro.values().associateWith { f -> if (f == SmsFiltro.TODAS) campanhas.value.size else campanhas.value.count { it.filtro == f } }
    // The name match ignores case, and an empty query matches every name.
    val visiveis = campanhas.value.filter {
        (filtro.value == SmsFiltro.TODAS || it.filtro == filtro.value) && it.campanha.nome.contains(query.value, true)
    }
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.send_campaign), color = Color.White, style = MaterialTheme.typography.titleLarge)
            Text("${stringResource(R.string.sc_campaigns_db_info)} · ${stringResource(R.string.sc_campaigns_count)}: ${campanhas.value.size}", color = Color.White, fontSize = 12.sp)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val filtros = SmsFiltro.values()
                // SendCampaignItemContent returns a composable lambda, which is invoked here with
                // the item scope and the chip index.
                items(filtros.size) { SendCampaignItemContent(filtros, counts, filtro)(this, it) }
            }
        }
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), placeholder = { Text(stringResource(R.string.sc_search_campaigns)) }, singleLine = true)
        editingItem.value?.let { item ->
            Card(Modifier.fillMaxWidth().padding(16.dp)) { CampaignCardContent(item, editMensagem, editTags, editingItem, scope, context, db)(this) }
        }
        if (visiveis.isEmpty()) {
            // Tells an empty set of SMS campaigns apart from a filter or search that hides all of
            // them.
            Text(stringResource(if (campanhas.value.isEmpty()) R.string.sc_no_sms_campaigns else R.string.sc_no_campaigns_for_filter), Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cards are keyed by campaign id, so each keeps its own composition state when the
            // list reorders or shrinks.
            items(visiveis, key = { it.campanha.id }) { item ->
                val estadoColor = when (item.filtro) {
                    SmsFiltro.CONCLUIDAS -> Color(0xFF43A047)
                    SmsFiltro.PARCIAIS -> Color(0xFFFB8C00)
                    else -> MaterialTheme.colorScheme.primary
                }
                // Tapping the open card collapses it; tapping another card opens that one and
                // closes the first.
                Card(Modifier.fillMaxWidth().clickable { expandedId.value = if (expandedId.value == item.campanha.id) -1L else item.campanha.id }) {
                    Column(Modifier.padding(16.dp)) {
                        Text(item.campanha.nome, fontWeight = FontWeight.SemiBold)
                        Text("${item.campanha.dataCriacao} · ${label(item.filtro)} · ${item.taxa}%", fontSize = 12.sp, color = estadoColor)
                        AnimatedVisibility(expandedId.value == item.campanha.id) {
                            // onEdit loads the stored message, or "" when there is none. It builds
                            // tags from the first client's column names, leaving out the hidden
                            // ones and sms_enviado, so column nome becomes "{nome}"; a campaign
                            // without clients gets no tags. editingItem is set last, after both
                            // edit fields are ready.
                            SmsCampanhaCardAnimatedContent(
                                item,
                                onEdit = {
                                    editMensagem.value = TextFieldValue(db.getMensagemDaCampanha(item.campanha.id) ?: "")
                                    editTags.value = db.getClientesDaCampanha(item.campanha.id).firstOrNull()?.keys?.filter { it !in HIDDEN_COLS && it != "sms_enviado" }?.map { "{$it}" } ?: emptyList()
                                    editingItem.value = item
                                },
                                onEnviar = ShowSendConfirmAction(context, item),
                                estadoColor = estadoColor
                            )
                        }
                    }
                }
            }
        }
    }
}
