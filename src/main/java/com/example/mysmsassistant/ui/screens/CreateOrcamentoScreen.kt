/*
 * Shows a form that creates a new quote, or edits an existing one when the route carries an id
 * greater than zero, and then saves it. Every field lives in a MutableState holder created once in
 * CreateOrcamentoScreen. The holders are handed to the section builders and actions, which edit
 * them in place. TotaisEditor recomputes subtotal, discount, VAT and total from those holders on
 * every recomposition. guardar validates the form, turns the text fields into numbers, writes the
 * quote and its items through DatabaseHelper, and then navigates to the quote's detail route.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Mic
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.Produto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateOrcamentoScreen(
    navController: NavController,
    // Routes create_orcamento_screen_cliente/{phone} and create_orcamento_screen/{id} hand these on in
    // their back stack entry.
    clientePhonePreenchido: String = remember { navController.currentBackStackEntry?.arguments?.getString("phone").orEmpty() },
    orcamentoId: Long = remember { navController.currentBackStackEntry?.arguments?.getInt("id")?.toLong() ?: 0L }
) {
    // The context drives database access, toasts and string lookups; the coroutine scope is handed
    // to the product-creation action so it can outlive a single click handler.
    val context           = LocalContext.current
    val coroutineScope    = rememberCoroutineScope()
    // The active database name is read once, and the helper is only rebuilt if that name changes.
    val dbName            = remember { DatabaseSelector.getActiveDbName(context) }
    val databaseHelper    = remember(dbName) { DatabaseHelper(context, dbName) }

    // Carregar orçamento existente para edição
    val orcamentoExistente = remember(orcamentoId) {
        // Zero is the "new quote" marker, so no lookup is made and the form starts from defaults.
        if (orcamentoId > 0) databaseHelper.getOrcamento(orcamentoId) else null
    }
    val itensExistentes = remember(orcamentoId) {
        // The items are loaded in the same composition pass as the quote, so both describe the
        // same id.
        if (orcamentoId > 0) databaseHelper.getItensOrcamento(orcamentoId) else emptyList()
    }

    // Campos do formulário
    val titulo       = remember { mutableStateOf(orcamentoExistente?.titulo ?: "") }
    // The phone passed by the route is used only when there is no existing quote; a stored quote's
    // phone wins.
    val clientePhone = remember { mutableStateOf(orcamentoExistente?.clientePhone ?: clientePhonePreenchido) }
    val clienteNome  = remember { mutableStateOf(orcamentoExistente?.clienteNome ?: "") }
    val clienteEmail = remember { mutableStateOf(orcamentoExistente?.clienteEmail ?: "") }
    val notasCliente = remember { mutableStateOf(orcamentoExistente?.notasCliente ?: "") }
    val notasInternas = remember { mutableStateOf(orcamentoExistente?.notasInternas ?: "") }
    // LocalDate.toString gives ISO text such as 2000-01-31, so a new quote's validity date
    // defaults to today in that form.
    val dataValidade = remember { mutableStateOf(orcamentoExistente?.dataValidade ?: LocalDate.now().toString()) }
    val moeda        = remember { mutableStateOf(orcamentoExistente?.moeda ?: "EUR") }
    // Numbers are kept as text while editing; a new quote starts with VAT "23" and discount "0".
    val iva          = remember { mutableStateOf(orcamentoExistente?.iva?.toString() ?: "23") }
    val desconto     = remember { mutableStateOf(orcamentoExistente?.desconto?.toString() ?: "0") }
    // TotaisEditor treats "percentagem" as a percent discount and any other value, including this
    // "fixo" default, as a fixed amount.
    val descontoTipo = remember { mutableStateOf(orcamentoExistente?.descontoTipo ?: "fixo") }

    // Itens
    val itens = remember {
        // Stored items are turned back into editable strings; a new quote starts with one blank
        // row so the items card is never empty.
        mutableStateOf(
            if (itensExistentes.isNotEmpty())
                itensExistentes.map { ItemUI(it.descricao, it.quantidade.toString(), it.precoUnitario.toString(), it.unidade) }
            else listOf(ItemUI())
        )
    }

    // This starts empty and is filled asynchronously, so item suggestions appear only once the
    // load finishes.
    val todosProdutos = remember { mutableStateOf<List<Produto>>(emptyList()) }
    // The Unit key runs the load once each time the screen enters composition, and it is moved to
    // the IO dispatcher.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { LoadTodosProdutos(databaseHelper, todosProdutos)() }
    }

    // Autocomplete de cliente
    val clienteSearch    = remember { mutableStateOf(orcamentoExistente?.clienteNome ?: "") }
    val showClienteSuggestions = remember { mutableStateOf(false) }
    // The client list is fetched once and only the second element of the returned pair is kept.
    val clientes = remember { databaseHelper.getAllClientData().second }
    // Keyed on the search text, so the suggestions are recomputed only when the typed text
    // changes.
    val clienteSuggestions = remember(clienteSearch.value) { sugestoesDeClientes(clientes, clienteSearch) }

    // An empty string means "no error"; guardar fills these holders and the form shows them.
    val erroCliente = remember { mutableStateOf("") }
    val erroItens   = remember { mutableStateOf("") }

    // IA Voz
    var showVoiceSheet by remember { mutableStateOf(false) }

    // Criação de produto pendente a partir de um item
    val pendingCreateIndex    = remember { mutableStateOf<Int?>(null) }
    // These hold the draft product shown in the confirmation dialog: its name, its price as text
    // and its category.
    val pendingCreateDescricao = remember { mutableStateOf("") }
    val pendingCreatePreco    = remember { mutableStateOf("0") }
    val pendingCreateCategoriaId = remember { mutableStateOf(0L) }

    // Totais
    val totais = TotaisEditor(itens, desconto, descontoTipo, iva)

    // The top bar holds the save action, the body is one LazyColumn of sections, and the floating
    // button opens the voice sheet.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { OrcamentoTitulo(orcamentoId) },
                navigationIcon = { OrcamentoNavegacao(navController) },
                actions = {
                    with(SaveAction(
                            context, orcamentoId, orcamentoExistente, databaseHelper, navController,
                            clienteNome, erroCliente, itens, erroItens, titulo, clientePhone, clienteEmail,
                            desconto, descontoTipo, iva, moeda, notasInternas, notasCliente, dataValidade
                        )) { invoke() }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        floatingActionButton = {
            if (orcamentoId == 0L) {
                // Only a new quote (id 0) offers voice input, so an existing quote's items are not
                // replaced by it.
                FloatingActionButton(
                    onClick = { showVoiceSheet = true },
                    containerColor = Color(0xFF6C63FF)
                ) { OrcamentoFabIcon() }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The returned builder is applied to this LazyColumn scope, receiving every state
            // holder plus the totals computed above.
            CreateOrcamentoLazyContent(
                clienteSearch, clienteNome, showClienteSuggestions, clienteSuggestions, erroCliente,
                databaseHelper, clientePhone, clienteEmail, titulo, dataValidade, moeda,
                itens, erroItens, todosProdutos,
                pendingCreateIndex, pendingCreateDescricao, pendingCreatePreco, pendingCreateCategoriaId,
                iva, desconto, descontoTipo, totais.subtotal, totais.valorDesconto, totais.valorIva, totais.total,
                notasCliente, notasInternas, context, orcamentoId, orcamentoExistente, navController
            )(this)
        }
    }

    // Modal IA Voz
    if (showVoiceSheet) {
        // A confirmed result replaces the whole item list, while a blank generated title leaves
        // the current title unchanged.
        OrcamentoAiVoiceSheet(
            onDismiss = { showVoiceSheet = false },
            onConfirm = { tituloGerado, novosItens ->
                if (tituloGerado.isNotBlank()) titulo.value = tituloGerado
                itens.value = novosItens
                showVoiceSheet = false
            }
        )
    }

    // Diálogo confirmar criação automática
    if (pendingCreateIndex.value != null) {
        // The dialog is shown while pendingCreateIndex holds the item row being turned into a
        // product; CreateProdutoAction clears it once the product is created.
        AlertDialog(
            onDismissRequest = { pendingCreateIndex.value = null },
            confirmButton = {
                TextButton(onClick = {
                    CreateProdutoAction(
                        coroutineScope, pendingCreateDescricao, context, databaseHelper,
                        pendingCreateCategoriaId, pendingCreatePreco, todosProdutos,
                        pendingCreateIndex, itens
                    )()
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { pendingCreateIndex.value = null }) { Text("Cancelar") }
            },
            title = { Text("Criar produto") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The description and price fields edit the pending draft directly, so
                    // whatever is typed here is what the product action reads.
                    Text(stringResource(R.string.ec_create_product_message))
                    OutlinedTextField(
                        value = pendingCreateDescricao.value,
                        onValueChange = { pendingCreateDescricao.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Descrição") },
                        singleLine = true
                    )
                    // The decimal keyboard limits typing but does not validate; the price stays
                    // text until it is parsed.
                    OutlinedTextField(
                        value = pendingCreatePreco.value,
                        onValueChange = { pendingCreatePreco.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Preço") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                }
            }
        )
    }
}

@Composable
private fun OrcamentoTitulo(orcamentoId: Long) {
    // Zero selects the "new quote" title, and any other id selects the "edit" title.
    Text(stringResource(if (orcamentoId == 0L) R.string.new_quote else R.string.edit_budget), fontWeight = FontWeight.Bold)
}

@Composable
private fun OrcamentoNavegacao(navController: NavController) {
    // Popping the back stack leaves without saving; the form state is not kept.
    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
}

@Composable
private fun OrcamentoFabIcon() {
    Icon(Icons.Default.Mic, null, tint = Color.White)
}

@Composable
internal fun LazyItemScope.tituloSectionItem(titulo: MutableState<String>, dataValidade: MutableState<String>, moeda: MutableState<String>) {
    // Holds the title, the validity date and the currency; the date is plain text and is not
    // checked against any format.
    OrcSectionCard(stringResource(R.string.title_short_description), Icons.Default.Description) {
        // The title's change handler comes from TituloChange, while the date and currency assign
        // their states directly.
        OutlinedTextField(titulo.value, TituloChange(titulo), Modifier.fillMaxWidth(), singleLine = true)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weight 1f on both fields splits the row evenly between the date and the currency.
            OutlinedTextField(dataValidade.value, { dataValidade.value = it }, Modifier.weight(1f),
                label = { Text(stringResource(R.string.valid_until)) }, singleLine = true)
            OutlinedTextField(moeda.value, { moeda.value = it }, Modifier.weight(1f),
                label = { Text(stringResource(R.string.co_currency)) }, singleLine = true)
        }
    }
}

/** One card per item row; suggestions come from the price table from two typed characters on. */
@Composable
internal fun LazyItemScope.itensSectionItem(
    itens: MutableState<List<ItemUI>>, erroItens: MutableState<String>, todosProdutos: MutableState<List<Produto>>,
    pendingCreateIndex: MutableState<Int?>, pendingCreateDescricao: MutableState<String>,
    pendingCreatePreco: MutableState<String>, pendingCreateCategoriaId: MutableState<Long>
) {
    // The header's add button appends a blank ItemUI, which becomes a new card below.
    OrcSectionCard(stringResource(R.string.co_items_section), Icons.AutoMirrored.Filled.ListAlt, action = {
        IconButton(onClick = { itens.value = itens.value + ItemUI() }) { Icon(Icons.Default.Add, "Adicionar item") }
    }) {
        // The error text comes from guardar and stays visible until the next save attempt
        // recomputes it.
        if (erroItens.value.isNotBlank()) Text(erroItens.value, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        itens.value.forEachIndexed { index, item ->
            val pesquisa = item.descricao.trim()
            // An exact, case-insensitive name match means the row already names a known product,
            // so no suggestions are shown for it.
            val matchExato = todosProdutos.value.firstOrNull { it.nome.equals(pesquisa, true) }
            // Fewer than two typed characters, or an exact match, give no suggestions; otherwise
            // up to five products whose names contain the text are offered. For example, "ma"
            // offers "Martelo", but "martelo" offers nothing.
            val sugestoes = if (pesquisa.length < 2 || matchExato != null) emptyList()
                            else todosProdutos.value.filter { it.nome.contains(pesquisa, true) }.take(5)
            // Commas are read as decimal points and unparseable text counts as 0. For example,
            // "2,5" × "4" gives 10.0, while a blank price gives 0.0.
            val linhaTotal = (item.quantidade.replace(',', '.').toDoubleOrNull() ?: 0.0) * (item.precoUnitario.replace(',', '.').toDoubleOrNull() ?: 0.0)
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(10.dp)) {
                // The item's column builder gets the row index so it can edit that row in the
                // shared list and start a product draft from it.
                with(CreateOrcamentoItemColumn(item, sugestoes, pesquisa, matchExato, index, itens, pendingCreateIndex,
                    pendingCreateDescricao, pendingCreatePreco, todosProdutos, pendingCreateCategoriaId, linhaTotal)) { invoke() }
            }
        }
    }
}

/** The clients whose name or phone holds what was typed in the client search. */
internal fun sugestoesDeClientes(clientes: List<Map<String, String>>, clienteSearch: MutableState<String>) =
    if (clienteSearch.value.length < 2) emptyList()
    else clientes.filter { c ->
        c["name"]?.contains(clienteSearch.value, true) == true ||
        c["phone_number"]?.contains(clienteSearch.value, true) == true
    }.take(5)

/** The totals of an editor's items, after its discount and VAT. */
internal class TotaisEditor(itens: MutableState<List<ItemUI>>, desconto: MutableState<String>, descontoTipo: MutableState<String>, iva: MutableState<String>) {
    // Each row's quantity times its price, with commas read as points and unparseable text as 0.
    // For example, 2×10 plus 1×5.5 gives 25.5.
    val subtotal  = itens.value.sumOf { (it.quantidade.replace(',', '.').toDoubleOrNull() ?: 0.0) * (it.precoUnitario.replace(',', '.').toDoubleOrNull() ?: 0.0) }
    // A percent discount scales with the subtotal, and any other type is used as a fixed amount. A
    // 10% discount on 25.5 is 2.55, while a fixed "3" is 3.0.
    val valorDesconto = if (descontoTipo.value == "percentagem") subtotal * (desconto.value.toDoubleOrNull() ?: 0.0) / 100.0
                        else (desconto.value.toDoubleOrNull() ?: 0.0)
    // VAT is applied after the discount, on this base.
    val base      = subtotal - valorDesconto
    val valorIva  = base * (iva.value.toDoubleOrNull() ?: 0.0) / 100.0
    // With a 10% discount: 22.95 plus 23% VAT (5.2785) gives 28.2285. With a fixed 3: 22.5 plus
    // 5.175 gives 27.675.
    val total     = base + valorIva
}

@Composable
internal fun LazyItemScope.totaisSectionItem(subtotal: Double, valorDesconto: Double, valorIva: Double, moeda: MutableState<String>, iva: MutableState<String>, total: Double) {
    OrcSectionCard(stringResource(R.string.co_total_label), Icons.Default.Calculate) {
        OrcTotalRow(stringResource(R.string.co_subtotal), subtotal, moeda.value)
        // The discount line is hidden when it is zero, and it is shown negated so that OrcTotalRow
        // colours it red.
        if (valorDesconto != 0.0) OrcTotalRow(stringResource(R.string.co_discount), -valorDesconto, moeda.value)
        // The label shows the VAT text exactly as typed, even when it does not parse and the
        // amount falls back to 0.
        OrcTotalRow("IVA (${iva.value}%)", valorIva, moeda.value)
        OrcTotalRow(stringResource(R.string.co_total_label), total, moeda.value, MaterialTheme.colorScheme.primary, FontWeight.Bold, 16.sp)
    }
}

/**
 * A copied list is assigned instead of changing the old one, so the state sees a new value and
 * recomposes. The index must already exist in the list.
 */
internal fun updateItem(itens: MutableState<List<ItemUI>>, index: Int, item: ItemUI) {
    val lista = itens.value.toMutableList()
    lista[index] = item
    itens.value = lista
}

@Composable
internal fun OrcSectionCard(title: String, icon: ImageVector, action: @Composable (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The header puts the icon and title on the left and the optional action on the right; the
    // content follows after a 12dp gap.
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), elevation = CardDefaults.cardElevation(2.dp)) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(6.dp))
                    Text(title, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                }
                action?.invoke()
            }
            Spacer(Modifier.height(12.dp))
            content()
        }
    }
}

@Composable
private fun OrcTotalRow(label: String, valor: Double, moeda: String, color: Color = MaterialTheme.colorScheme.onSurface, fontWeight: FontWeight = FontWeight.Normal, fontSize: TextUnit = 14.sp) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = color, fontSize = fontSize, fontWeight = fontWeight)
        // String.format uses the default locale, so the decimal separator follows the device
        // setting. Negative values are drawn red whatever colour was passed.
        Text(
            "%.2f %s".format(valor, moeda),
            color = if (valor < 0) Color(0xFFE53935) else color,
            fontSize = fontSize, fontWeight = fontWeight
        )
    }
}

internal fun guardar(
    context: Context,
    orcamentoId: Long,
    orcamentoExistente: Orcamento?,
    databaseHelper: DatabaseHelper,
    navController: NavController,
    clienteNome: String,
    erroCliente: MutableState<String>,
    itens: MutableState<List<ItemUI>>,
    erroItens: MutableState<String>,
    titulo: String,
    clientePhone: String,
    clienteEmail: String,
    desconto: String,
    descontoTipo: String,
    iva: String,
    moeda: String,
    notasInternas: String,
    notasCliente: String,
    dataValidade: String
) {
    // Both checks run before returning, so the client and item errors can appear together.
    erroCliente.value = if (clienteNome.isBlank()) context.getString(R.string.client_name_required) else ""
    // A row counts as filled only if its description is not blank; quantity and price are not
    // checked here.
    erroItens.value = if (itens.value.none { it.descricao.isNotBlank() }) context.getString(R.string.add_at_least_one_item) else ""

    if (erroCliente.value.isNotBlank() || erroItens.value.isNotBlank()) return

    // Blank-description rows are dropped before saving, and ordem is numbered within this filtered
    // list. Rows 0, 2 and 3 with row 1 blank are stored with ordem 0, 1 and 2.
    val itensFiltrados = itens.value.filter { it.descricao.isNotBlank() }
    val orcamentoItensList = itensFiltrados.mapIndexed { index, ui ->
        val q = ui.quantidade.replace(',', '.').toDoubleOrNull() ?: 1.0
        val p = ui.precoUnitario.replace(',', '.').toDoubleOrNull() ?: 0.0
        OrcamentoItem(descricao = ui.descricao, quantidade = q, precoUnitario = p,
            unidade = ui.unidade, ordem = index)
    }

    // Editing keeps the quote's current state; a new quote starts as RASCUNHO.
    val estado = orcamentoExistente?.estado ?: EstadoOrcamento.RASCUNHO
    val novoOrcamento = Orcamento(
        id = orcamentoId,
        titulo = titulo,
        clientePhone = clientePhone,
        clienteNome = clienteNome,
        clienteEmail = clienteEmail,
        estado = estado,
        total = TotaisEditor(mutableStateOf(itensFiltrados), mutableStateOf(desconto), mutableStateOf(descontoTipo), mutableStateOf(iva)).total,
        desconto = desconto.toDoubleOrNull() ?: 0.0,
        descontoTipo = descontoTipo,
        iva = iva.toDoubleOrNull() ?: 0.0,
        moeda = moeda,
        notasInternas = notasInternas,
        notasCliente = notasCliente,
        dataValidade = dataValidade
    )

    // A new quote takes the id returned by criarOrcamento; an edited one keeps its own id after
    // the update.
    val novoId = if (orcamentoId == 0L) databaseHelper.criarOrcamento(novoOrcamento)
                 else { databaseHelper.atualizarOrcamento(novoOrcamento); orcamentoId }

    // The items are saved only after the id is known, so a new quote's rows point at the freshly
    // created id.
    databaseHelper.guardarItensOrcamento(novoId, orcamentoItensList)
    // launchSingleTop keeps a second copy of the detail screen from being pushed if it is already
    // on top.
    navController.navigate("orcamento_detail/$novoId") { launchSingleTop = true }
}

/**
 * These helpers each read or assign one state holder, for callers that hold only that holder.
 */
internal fun setTodosProdutos(todosProdutos: MutableState<List<Produto>>, value: List<Produto>) { todosProdutos.value = value }

internal fun setDescontoValue(desconto: MutableState<String>, value: String) { desconto.value = value }

internal fun getErroCliente(erroCliente: MutableState<String>): String = erroCliente.value

internal fun setIvaValue(iva: MutableState<String>, value: String) { iva.value = value }

internal fun setPendingCreateDescricao(pendingCreateDescricao: MutableState<String>, value: String) { pendingCreateDescricao.value = value }

internal fun setPendingCreatePreco(pendingCreatePreco: MutableState<String>, value: String) { pendingCreatePreco.value = value }

internal fun setShowVoiceSheet(showVoiceSheet: MutableState<Boolean>, value: Boolean) { showVoiceSheet.value = value }
