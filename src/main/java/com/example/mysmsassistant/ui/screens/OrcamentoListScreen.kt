/*
 * Shows the quotes of the active database as a filterable list of cards. On entry the screen loads
 * all quote summaries once on an IO thread and keeps them in remembered state. On each
 * recomposition it derives the visible list from the chosen state filter. Each card comes from
 * OrcamentoCard, which names the state through localizedEstadoLabel and colours it from the
 * state's own colour string. Deleting sets the id held in showDeleteDialog, and the confirm button
 * hands the database, that id and both states to DeleteOrcamentoAction.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.OrcamentoResumo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The quotes, filtered by state, each opening its detail; deleting asks first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrcamentoListScreen(navController: NavController) {
    val context = LocalContext.current
    // The helper is remembered without keys, so the active database name is read once, when the
    // screen enters composition.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    // Holds every quote, unfiltered; the header counts and the empty message read this list, not
    // filtrados.
    val orcamentos = remember { mutableStateOf<List<OrcamentoResumo>>(emptyList()) }
    // Null means no filter, so every state is shown.
    val filtroEstado = remember { mutableStateOf<EstadoOrcamento?>(null) }
    // The id of the quote awaiting confirmation; null hides the dialog and any id opens it below.
    val showDeleteDialog = remember { mutableStateOf<Long?>(null) }
    // The Unit key runs this once per entry into composition; the tables are ensured in the same
    // IO block before the read, so the read never runs ahead of them.
    LaunchedEffect(Unit) {
        orcamentos.value = withContext(Dispatchers.IO) { db.ensureOrcamentosTables(); db.getOrcamentosResumidos() }
    }
    // Recomputed on every recomposition; with the filter on ENVIADO, 5 quotes of which 2 are sent
    // give 2 cards.
    val filtrados = orcamentos.value.filter { filtroEstado.value == null || it.orcamento.estado == filtroEstado.value }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.quotes)) },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) } }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("create_orcamento_screen") }) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_quote))
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Counts the full list whatever the filter, so 5 quotes with 2 approved always read
            // "…: 5 · …: 2".
            Text(
                "${stringResource(R.string.ol_total_quotes_short)}: ${orcamentos.value.size} · ${stringResource(R.string.ol_approved)}: " +
                    "${orcamentos.value.count { it.orcamento.estado == EstadoOrcamento.APROVADO }}",
                style = MaterialTheme.typography.bodySmall
            )
            // The filter row receives the filter state and the full list, not the filtered one.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = FiltroEstadoLazyRowContent(filtroEstado, orcamentos))
            // Tests the full list, so a filter that matches nothing shows an empty list with no
            // message.
            if (orcamentos.value.isEmpty()) Text(stringResource(R.string.ol_no_quotes_yet), Modifier.padding(vertical = 24.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp),
                content = OrcamentosLazyColumnContent(filtrados, navController, showDeleteDialog))
        }
    }

    // Drawn after the Scaffold so it sits over the screen; dismissing or cancelling clears the id
    // and closes it.
    showDeleteDialog.value?.let { id ->
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = null },
            title = { Text(stringResource(R.string.ol_delete)) },
            confirmButton = { TextButton(onClick = DeleteOrcamentoAction(db, id, showDeleteDialog, orcamentos)) { Text(stringResource(R.string.ol_delete)) } },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

@Composable
internal fun EstadoOrcamento.localizedEstadoLabel(): String = stringResource(
    when (this) {
        // The when is an argument, so it must be exhaustive; a new EstadoOrcamento constant needs
        // its own branch here or the code does not compile.
        EstadoOrcamento.RASCUNHO -> R.string.od_status_draft
        EstadoOrcamento.PENDENTE -> R.string.od_status_pending
        EstadoOrcamento.ENVIADO -> R.string.od_status_sent
        EstadoOrcamento.APROVADO -> R.string.od_status_approved
        EstadoOrcamento.REJEITADO -> R.string.od_status_rejected
        EstadoOrcamento.EXPIRADO -> R.string.od_status_expired
    }
)

/**
 * Tapping the card calls onClick, and the delete icon reports through onDelete, so the caller
 * decides whether to confirm.
 */
@Composable
internal fun OrcamentoCard(resumo: OrcamentoResumo, onClick: () -> Unit, onDelete: () -> Unit) {
    val orc = resumo.orcamento
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${orc.numeroOrcamento} · ${orc.titulo}", fontWeight = FontWeight.SemiBold)
                Text(orc.clienteNome, style = MaterialTheme.typography.bodySmall)
                // android.graphics.Color.parseColor throws IllegalArgumentException on a string it
                // cannot parse, so each state's color must hold a valid colour string such as
                // "#RRGGBB".
                Text(orc.estado.localizedEstadoLabel(), color = Color(android.graphics.Color.parseColor(orc.estado.color)),
                    style = MaterialTheme.typography.labelSmall)
            }
            // Formats with the default locale: a total of 12.5 in "EUR" shows "12.50 EUR", or
            // "12,50 EUR" where the decimal mark is a comma.
            Text("%.2f %s".format(orc.total, orc.moeda), fontWeight = FontWeight.Bold)
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, stringResource(R.string.ol_delete)) }
        }
    }
}

/** Room below the last card, so the add button never covers it. */
@Composable
internal fun OrcamentosListFooter() = Spacer(Modifier.height(80.dp))
