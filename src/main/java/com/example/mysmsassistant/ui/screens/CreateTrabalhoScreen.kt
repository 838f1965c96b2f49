/*
 * Shows the job editor. On first composition it reads the back-stack arguments and loads an
 * existing job, or a quote, together with its items. Each field is seeded from the job first, then
 * the quote, then a default. The fields are separate state holders passed to the top bar actions,
 * the list content and the date picker helpers, and guardar validates and saves them. Saving runs
 * on the IO dispatcher and then opens the saved job's detail.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The job form: a new job, an existing one (id) or a new job filled from a quote (orcId), both ids
 * read from the back stack entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateTrabalhoScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Arguments are read once. A null entry or bundle leaves both ids at 0.
    val args = remember { navController.currentBackStackEntry?.arguments }
    // Bundle.getInt returns 0 for a missing key, so 0 means a new job. The same holds for orcId
    // below.
    val trabalhoId = remember { args?.getInt("id")?.toLong() ?: 0L }
    val orcamentoId = remember { args?.getInt("orcId")?.toLong() ?: 0L }
    val dbName = remember { DatabaseSelector.getActiveDbName(context) }
    val db = remember(dbName) { DatabaseHelper(context, dbName) }

    // The job and the quote are loaded on the main thread, once, on first composition.
    val trabalhoExistente = remember { if (trabalhoId > 0) db.getTrabalho(trabalhoId) else null }
    val orcamento = remember { if (orcamentoId > 0) db.getOrcamento(orcamentoId) else null }
    val itensIniciais = remember {
        // A job's own items win over the quote's. Numbers become strings because the editor works
        // on text.
        if (trabalhoId > 0) db.getItensTrabalho(trabalhoId).map { ItemUI(it.descricao, it.quantidade.toString(), it.precoUnitario.toString(), it.unidade) }
        else if (orcamentoId > 0) db.getItensOrcamento(orcamentoId).map { ItemUI(it.descricao, it.quantidade.toString(), it.precoUnitario.toString(), it.unidade) }
        else emptyList()
    }

    val tipo = remember { mutableStateOf(trabalhoExistente?.tipo ?: TipoTrabalho.TRABALHO) }
    val titulo = remember { mutableStateOf(trabalhoExistente?.titulo ?: orcamento?.titulo ?: "") }
    val clienteNome = remember { mutableStateOf(trabalhoExistente?.clienteNome ?: orcamento?.clienteNome ?: "") }
    val clientePhone = remember { mutableStateOf(trabalhoExistente?.clientePhone ?: orcamento?.clientePhone ?: "") }
    val clienteEmail = remember { mutableStateOf(trabalhoExistente?.clienteEmail ?: orcamento?.clienteEmail ?: "") }
    // Seeded with the client name, so the search field starts out showing the current client.
    val clienteSearch = remember { mutableStateOf(clienteNome.value) }
    val showClienteSuggestions = remember { mutableStateOf(false) }
    val notas = remember { mutableStateOf(trabalhoExistente?.notas ?: "") }
    val dataEntrega = remember { mutableStateOf(trabalhoExistente?.dataEntrega ?: "") }
    val showDatePicker = remember { mutableStateOf(false) }
    val moeda = remember { mutableStateOf(trabalhoExistente?.moeda ?: orcamento?.moeda ?: "EUR") }
    // Defaults to "23". A stored Double is shown through toString, so a stored 23 appears as
    // "23.0".
    val iva = remember { mutableStateOf((trabalhoExistente?.iva ?: orcamento?.iva)?.toString() ?: "23") }
    val desconto = remember { mutableStateOf((trabalhoExistente?.desconto ?: orcamento?.desconto)?.toString() ?: "0") }
    // The discount field reads "Desconto (%)", so a new job's discount is a percentage.
    val descontoTipo = remember { mutableStateOf(trabalhoExistente?.descontoTipo ?: orcamento?.descontoTipo ?: "percentagem") }
    // A new or empty form still gets one blank item row to edit.
    val itens = remember { mutableStateOf(itensIniciais.ifEmpty { listOf(ItemUI()) }) }
    val erroCliente = remember { mutableStateOf("") }
    val erroItens = remember { mutableStateOf("") }

    val todosProdutos = remember { mutableStateOf<List<Produto>>(emptyList()) }
    // Products load once, off the main thread, and the list starts empty until they arrive.
    LaunchedEffect(Unit) { todosProdutos.value = withContext(Dispatchers.IO) { db.getTodosProdutos() } }

    // All client data is read on the main thread on first composition; only the second part of the
    // pair is kept.
    val clientes = remember { db.getAllClientData().second }
    // Suggestions are recomputed only when the search text changes.
    val clienteSuggestions = remember(clienteSearch.value) { sugestoesDeClientes(clientes, clienteSearch) }
    // Totals are rebuilt on every recomposition from the current items, discount and VAT.
    val totais = TotaisEditor(itens, desconto, descontoTipo, iva)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle(trabalhoId)() },
                navigationIcon = { NavigationIcon(navController)() },
                actions = {
                    TopBarActions(
                        context, trabalhoId, trabalhoExistente, orcamentoId, scope, clienteNome, erroCliente,
                        itens, erroItens, tipo, titulo, clientePhone, clienteEmail, desconto, descontoTipo, iva,
                        moeda, notas, dataEntrega, db, navController
                    )(this)
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            CreateTrabalhoLazyColumn(
                tipo, clienteSearch, clienteNome, showClienteSuggestions, clienteSuggestions, clientePhone,
                erroCliente, clienteEmail, titulo, notas, showDatePicker, moeda, dataEntrega, itens, erroItens,
                todosProdutos, totais.subtotal, desconto, iva, totais.total
            )
        }
    }

    // The picker state exists only while the dialog is shown, so reopening it starts fresh.
    if (showDatePicker.value) {
        val datePickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = DismissDatePicker(showDatePicker),
            confirmButton = { androidx.compose.material3.TextButton(onClick = ConfirmDatePicker(datePickerState, dataEntrega, showDatePicker)) { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.action_confirm)) } },
            dismissButton = { DatePickerDismissButton(showDatePicker) }
        ) { DatePickerContent(datePickerState) }
    }
}

/**
 * Checks the client name and that one item has a description, then saves the job and its items
 * off the main thread and opens its detail.
 */
internal fun guardar(
    context: Context,
    trabalhoId: Long,
    trabalhoExistente: Trabalho?,
    orcamentoIdPreenchido: Long,
    scope: CoroutineScope,
    clienteNome: MutableState<String>,
    erroCliente: MutableState<String>,
    itens: MutableState<List<ItemUI>>,
    erroItens: MutableState<String>,
    tipo: MutableState<TipoTrabalho>,
    titulo: MutableState<String>,
    clientePhone: MutableState<String>,
    clienteEmail: MutableState<String>,
    desconto: MutableState<String>,
    descontoTipo: MutableState<String>,
    iva: MutableState<String>,
    moeda: MutableState<String>,
    notas: MutableState<String>,
    dataEntrega: MutableState<String>,
    db: DatabaseHelper,
    navController: NavController
) {
    // Both errors are set before the return, so both messages can show at once. Each message is
    // cleared when its check passes.
    erroCliente.value = if (clienteNome.value.isBlank()) context.getString(R.string.client_name_required) else ""
    erroItens.value = if (itens.value.none { it.descricao.isNotBlank() }) context.getString(R.string.add_at_least_one_item) else ""
    if (erroCliente.value.isNotBlank() || erroItens.value.isNotBlank()) return

    // Items with a blank description are dropped, and ordem counts only the kept ones. A comma
    // decimal is accepted: "2,5" becomes 2.5. Unreadable quantity text becomes 1.0 and unreadable
    // price text becomes 0.0.
    val itensTrabalho = itens.value.filter { it.descricao.isNotBlank() }.mapIndexed { i, ui ->
        TrabalhoItem(descricao = ui.descricao, quantidade = ui.quantidade.replace(',', '.').toDoubleOrNull() ?: 1.0,
            precoUnitario = ui.precoUnitario.replace(',', '.').toDoubleOrNull() ?: 0.0, unidade = ui.unidade, ordem = i)
    }
    val trabalho = Trabalho(
        id = trabalhoId,
        tipo = tipo.value,
        titulo = titulo.value,
        clientePhone = clientePhone.value,
        clienteNome = clienteNome.value,
        clienteEmail = clienteEmail.value,
        estado = trabalhoExistente?.estado ?: EstadoTrabalho.PENDENTE,
        total = TotaisEditor(mutableStateOf(itens.value.filter { it.descricao.isNotBlank() }), desconto, descontoTipo, iva).total,
        desconto = desconto.value.toDoubleOrNull() ?: 0.0,
        descontoTipo = descontoTipo.value,
        iva = iva.value.toDoubleOrNull() ?: 0.0,
        moeda = moeda.value,
        notas = notas.value,
        dataEntrega = dataEntrega.value,
        orcamentoId = trabalhoExistente?.orcamentoId ?: orcamentoIdPreenchido
    )
    scope.launch {
        val savedId = withContext(Dispatchers.IO) {
            // An id of 0 creates a job and uses the returned id; any other id updates the job in
            // place.
            val id = if (trabalhoId == 0L) db.criarTrabalho(trabalho) else { db.atualizarTrabalho(trabalho); trabalhoId }
            // Items are saved after the job so that they are written under the job's final id.
            db.guardarItensTrabalho(id, itensTrabalho)
            id
        }
        // Runs after the IO block returns, back on the scope's dispatcher.
        navigateToTrabalhoDetail(navController, savedId)
    }
}

/**
 * These accessors let the helper composables read or write one holder each.
 */
internal fun getTipo(tipo: MutableState<TipoTrabalho>) = tipo.value

internal fun setTipo(tipo: MutableState<TipoTrabalho>, value: TipoTrabalho) { tipo.value = value }

internal fun itensValue(itens: MutableState<List<ItemUI>>) = itens.value

internal fun erroItensValue(erroItens: MutableState<String>) = erroItens.value

internal fun todosProdutosValue(todosProdutos: MutableState<List<Produto>>) = todosProdutos.value

internal fun moedaValue(moeda: MutableState<String>) = moeda.value

internal fun getClienteNome(clienteNome: MutableState<String>) = clienteNome.value

internal fun setClienteNome(clienteNome: MutableState<String>, value: String) { clienteNome.value = value }

internal fun setClientePhone(clientePhone: MutableState<String>, value: String) { clientePhone.value = value }

internal fun setClienteEmail(clienteEmail: MutableState<String>, value: String) { clienteEmail.value = value }

internal fun setClienteSearch(clienteSearch: MutableState<String>, value: String) { clienteSearch.value = value }

internal fun setShowClienteSuggestions(showClienteSuggestions: MutableState<Boolean>, value: Boolean) { showClienteSuggestions.value = value }
