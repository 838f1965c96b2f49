package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector

/** Um construtor que entrega o lambda final de uma chamada (o conteúdo de uma lista). */
internal interface TrailingLambda<T> {
    val lambda: T
}

@Composable
internal fun label(filtro: CampanhaFiltro): String = stringResource(
    when (filtro) {
        CampanhaFiltro.NAO_ENVIADAS -> R.string.vcc_filter_pending
        CampanhaFiltro.PARCIAIS -> R.string.sc_partial
        CampanhaFiltro.CONCLUIDAS -> R.string.sc_completed_feminine
        CampanhaFiltro.TODAS -> R.string.vcc_filter_all
    }
)

/**
 * Todas as campanhas criadas (SMS e email) com o seu estado de envio: filtro por tipo e por estado,
 * pesquisa, e o envio de cada campanha SMS. Recarrega ao voltar a este ecrã.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerCampanhasCriadasScreen() {
    val context = LocalContext.current
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val campanhas = remember { mutableStateOf(listOf<CampanhaComEstado>()) }
    val filtro = remember { mutableStateOf(CampanhaFiltro.TODAS) }
    val tipo = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        campanhas.value = db.getTodasCampanhas().map { c ->
            val (enviados, total) = db.getEstatisticasEnvio(c.id)
            CampanhaComEstado(c, total, enviados)
        }
    }
    val doTipo = campanhas.value.filter { tipo.value == null || it.campanha.tipo == tipo.value }
    val counts = CampanhaFiltro.values().associateWith { f -> if (f == CampanhaFiltro.TODAS) doTipo.size else doTipo.count { it.estado == f } }
    val visiveis = doTipo.filter {
        (filtro.value == CampanhaFiltro.TODAS || it.estado == filtro.value) && it.campanha.nome.contains(query.value, true)
    }
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.ac_created_campaigns), color = Color.White, style = MaterialTheme.typography.titleLarge)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), content = CampanhaFiltroChipsBuilder(counts, filtro).lambda)
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(null to R.string.vcc_type_all, "sms" to R.string.vcc_type_sms, "email" to R.string.vcc_type_email).forEach { (t, res) ->
                FilterChip(tipo.value == t, { tipo.value = t }, { Text(stringResource(res)) })
            }
        }
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), placeholder = { Text(stringResource(R.string.search_campaigns)) }, singleLine = true)
        if (visiveis.isEmpty()) {
            Text(stringResource(when {
                campanhas.value.isEmpty() -> R.string.no_campaigns_yet
                query.value.isNotBlank() -> R.string.vcc_no_search_results
                else -> R.string.vcc_no_campaigns_for_filter
            }), Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(visiveis, key = { it.campanha.id }) { item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(item.campanha.nome, fontWeight = FontWeight.SemiBold)
                        Text("${item.campanha.dataCriacao} · ${label(item.estado)} · ${item.enviados} / ${item.totalClientes} · ${item.taxa}%", fontSize = 12.sp)
                        LinearProgressIndicator(taxaProgress(item), Modifier.fillMaxWidth())
                        // O envio de email vive no ecrã send_email_screen da navegação principal.
                        Button(onClick = { if (item.campanha.tipo != "email") openEnviarSms(context, item.campanha) }) { EmailOrSendButtonContent(item) }
                    }
                }
            }
        }
    }
}
