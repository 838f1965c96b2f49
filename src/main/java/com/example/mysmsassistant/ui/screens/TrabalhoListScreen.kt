package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho

/**
 * Jobs and sales of the active database, filtered by type, state and a search on number, title
 * and client; deleting asks for confirmation first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrabalhoListScreen(navController: NavController) {
    val context = LocalContext.current
    val dbName = remember { DatabaseSelector.getActiveDbName(context) }
    val db = remember(dbName) { DatabaseHelper(context, dbName) }
    val trabalhos = remember { mutableStateOf<List<Trabalho>>(emptyList()) }
    val filtroTipo = remember { mutableStateOf<TipoTrabalho?>(null) }
    val filtroEstado = remember { mutableStateOf<EstadoTrabalho?>(null) }
    val searchQuery = remember { mutableStateOf("") }
    val showDeleteDialog = remember { mutableStateOf<Long?>(null) }
    LaunchedEffect(Unit) { reloadTrabalhos(db, trabalhos) }

    val q = searchQuery.value.trim()
    val filtrados = trabalhos.value.filter { t ->
        (filtroTipo.value == null || t.tipo == filtroTipo.value) &&
            (filtroEstado.value == null || t.estado == filtroEstado.value) &&
            (q.isEmpty() || listOf(t.numero, t.titulo, t.clienteNome).any { it.contains(q, true) })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tv_section_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigationIconContent(navController)() }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = NavigateToCreateTrabalho(navController)) {
                Icon(Icons.Default.Add, stringResource(R.string.tv_new_entry))
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = SearchQueryChanged(searchQuery),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.tv_search_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = { SearchClearIcon(searchQuery)() },
                singleLine = true
            )
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(vertical = 8.dp),
                content = FiltrosLazyRowContent(filtroTipo, filtroEstado, trabalhos)
            )
            if (filtrados.isEmpty()) {
                Text(stringResource(R.string.tv_no_entries), Modifier.padding(24.dp), color = MaterialTheme.colorScheme.outline)
            } else {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = TrabalhosListLazyContent(filtrados, showDeleteDialog, navController)
                )
            }
        }
    }

    showDeleteDialog.value?.let { id ->
        AlertDialog(
            onDismissRequest = TrabalhosListCancelDelete(showDeleteDialog),
            title = { Text(stringResource(R.string.tv_delete_title)) },
            text = { Text(stringResource(R.string.tv_delete_text)) },
            confirmButton = {
                TextButton(onClick = TrabalhosListDeleteAction(db, id, showDeleteDialog, trabalhos)) {
                    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = TrabalhosListCancelDelete(showDeleteDialog)) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

internal fun reloadTrabalhos(db: DatabaseHelper, trabalhos: MutableState<List<Trabalho>>) {
    trabalhos.value = db.getTodosTrabalhos()
}

internal fun setShowDeleteDialog(showDeleteDialog: MutableState<Long?>, id: Long?) {
    showDeleteDialog.value = id
}

/** One job of the list: number, type, title, client, total and state; tapping opens it. */
@Composable
internal fun TrabalhoCard(trabalho: Trabalho, onEditar: () -> Unit, onApagar: () -> Unit, onAbrirDetalhes: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onAbrirDetalhes),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${trabalho.numero} · ${localizedTipoTrabalhoLabel(trabalho.tipo)}", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                Text(trabalho.titulo, fontWeight = FontWeight.SemiBold)
                Text(trabalho.clienteNome, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("%.2f %s".format(trabalho.total, trabalho.moeda), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    Text(
                        localizedEstadoTrabalhoLabel(trabalho.estado), fontSize = 13.sp,
                        color = Color(android.graphics.Color.parseColor(trabalho.estado.color))
                    )
                }
            }
            IconButton(onClick = onEditar) { Icon(Icons.Default.Edit, stringResource(R.string.edit)) }
            IconButton(onClick = onApagar) { Icon(Icons.Default.Delete, stringResource(R.string.delete), tint = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
internal fun localizedTipoTrabalhoLabel(tipo: TipoTrabalho): String = stringResource(
    when (tipo) {
        TipoTrabalho.TRABALHO -> R.string.tv_work_type
        TipoTrabalho.VENDA -> R.string.tv_sale_type
    }
)

@Composable
internal fun localizedEstadoTrabalhoLabel(estado: EstadoTrabalho): String = stringResource(
    when (estado) {
        EstadoTrabalho.PENDENTE -> R.string.od_status_pending
        EstadoTrabalho.EM_CURSO -> R.string.tv_status_in_progress
        EstadoTrabalho.CONCLUIDO -> R.string.tv_status_done
        EstadoTrabalho.CANCELADO -> R.string.tv_status_cancelled
    }
)

/** Reads and writes of the list's state, under the names its pieces call. */
internal object TrabalhosListState {
    fun <T> getTrabalhos(state: MutableState<T>) = state.value
    fun <T> getFiltroTipo(state: MutableState<T>) = state.value
    fun <T> setFiltroTipo(state: MutableState<T>, value: T) { state.value = value }
    fun <T> getFiltroEstado(state: MutableState<T>) = state.value
    fun <T> setFiltroEstado(state: MutableState<T>, value: T) { state.value = value }
    fun <T> getSearchQuery(state: MutableState<T>) = state.value
    fun <T> setSearchQuery(state: MutableState<T>, value: T) { state.value = value }
}

/** The list's fixed composable contents: back arrow, clear-search icon and the type chips' labels. */
internal object ComposableSingletonsTrabalhosListScreenKt {
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
    val clearIcon: @Composable () -> Unit = { Icon(Icons.Default.Clear, null) }
    val workFilterLabel: @Composable () -> Unit = { Text(stringResource(R.string.tv_filter_work)) }
    val saleFilterLabel: @Composable () -> Unit = { Text(stringResource(R.string.tv_filter_sale)) }
}
