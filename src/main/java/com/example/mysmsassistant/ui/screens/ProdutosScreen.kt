/*
 * Manages the price table of the active database. Products and categories live in remembered
 * state, and reloadProdutos loads them on an IO coroutine at start and again after a CSV import.
 * On each recomposition the visible list is derived from the category filter and the search text.
 * The edit and category dialogs hand their results to callbacks that launch IO coroutines running
 * the save and delete actions, each given the same scope and both states. A CSV chosen in the
 * system document picker is parsed by importarProdutos, and the counts it returns are shown in a
 * toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The price table: products by category, their editor, the categories and a CSV import. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProdutosScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The helper is remembered without keys, so the active database name is read once, when the
    // screen enters composition.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val produtos = remember { mutableStateOf<List<Produto>>(emptyList()) }
    val categorias = remember { mutableStateOf<List<ProdutoCategoria>>(emptyList()) }
    // Null means every category is shown.
    val filtroCategoria = remember { mutableStateOf<Long?>(null) }
    // The product being edited; null hides the editor, and a product whose id is 0 is treated by
    // the dialog as new.
    val showEditDialog = remember { mutableStateOf<Produto?>(null) }
    val showCatDialog = remember { mutableStateOf(false) }
    // True only while a CSV import runs; it is passed to the top bar actions.
    val isImporting = remember { mutableStateOf(false) }
    // Matched case-insensitively against the name and the reference.
    val pesquisa = remember { mutableStateOf("") }
    // The load runs in the remembered scope rather than in the effect's own coroutine, so it is
    // cancelled only when the screen leaves composition.
    LaunchedEffect(Unit) { reloadProdutos(scope, db, produtos, categorias) }

    // OpenDocument yields null when the picker is cancelled; nothing changes then and isImporting
    // stays false.
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isImporting.value = true
        scope.launch {
            // Parsing and writing run on IO; the pair is (imported, errors).
            val (ok, err) = try {
                withContext(Dispatchers.IO) { importarProdutos(context, db, uri) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                0 to 1
            }
            // Reached on both success and failure because the catch yields a value; only
            // cancellation skips it.
            isImporting.value = false
            // Runs back on the scope's main-thread context after withContext, so the toast is
            // shown from the UI thread.
            Toast.makeText(context, "${context.getString(R.string.imported_products)}: $ok · ${context.getString(R.string.ps_errors)}: $err", Toast.LENGTH_LONG).show()
            // Reloads after every finished import, whatever the counts, so imported rows and any
            // new categories appear.
            reloadProdutos(scope, db, produtos, categorias)
        }
    }

    // Both conditions must hold; the search "ab" matches the name "Cabo" or the reference "AB-12",
    // and a blank search such as "  " matches everything.
    val filtrados = produtos.value.filter { p ->
        (filtroCategoria.value == null || p.categoriaId == filtroCategoria.value) &&
            (pesquisa.value.isBlank() || p.nome.contains(pesquisa.value, true) || p.referencia.contains(pesquisa.value, true))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.price_table)) },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) } },
                actions = { ProdutosTopBarActions(showCatDialog, csvLauncher, isImporting)(this) }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = OpenNewProdutoAction(showEditDialog)) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_product))
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Each keystroke updates pesquisa, which recomputes filtrados on the next
            // recomposition.
            OutlinedTextField(
                value = pesquisa.value, onValueChange = { pesquisa.value = it },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                placeholder = { Text(stringResource(R.string.search_product_reference)) }
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The returned content is called with the LazyRow's scope as receiver.
                ProdutoCategoryRowContent(filtroCategoria, produtos, categorias)(this)
            }
            // Unlike the quote list, this tests the filtered list, so a search that matches
            // nothing also shows the message.
            if (filtrados.isEmpty()) Text(stringResource(R.string.ps_no_products_found), Modifier.padding(vertical = 24.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp),
                content = ProdutosListContent(filtrados, showEditDialog, scope, db, produtos, categorias))
        }
    }

    // The editor's save runs SaveProdutoAction on an IO coroutine, passing showEditDialog, the
    // scope and both states.
    showEditDialog.value?.let { produto ->
        ProdutoEditDialog(produto, categorias.value, onDismiss = { showEditDialog.value = null }) { editado ->
            scope.launch(Dispatchers.IO) { SaveProdutoAction(db, editado, showEditDialog, scope, produtos, categorias)() }
        }
    }
    // Creating and deleting a category each launch their own IO coroutine with the same scope and
    // states.
    if (showCatDialog.value) {
        CategoriasDialog(categorias.value, onDismiss = { showCatDialog.value = false },
            onCriar = { nome -> scope.launch(Dispatchers.IO) { SaveCategoriaAction(db, nome, "#1E88E5", scope, produtos, categorias)() } },
            onEliminar = { id -> scope.launch(Dispatchers.IO) { DeleteCategoriaAction(db, id, scope, produtos, categorias)() } })
    }
}

/** Reads products (active or not) and categories off the main thread, then publishes both. */
internal fun reloadProdutos(
    scope: CoroutineScope, db: DatabaseHelper,
    produtos: MutableState<List<Produto>>, categorias: MutableState<List<ProdutoCategoria>>
) {
    // Each call launches a new coroutine, so overlapping reloads can finish in any order and the
    // last one to publish wins.
    scope.launch(Dispatchers.IO) {
        // Ensures the tables before either read.
        db.ensureProdutosTables()
        val p = db.getTodosProdutos()
        val c = db.getProdutoCategorias()
        // Both states are written in one Main block, only after both reads have finished.
        withContext(Dispatchers.Main) { produtos.value = p; categorias.value = c }
    }
}

internal fun readProdutos(state: MutableState<List<Produto>>) = state.value
internal fun readCategorias(state: MutableState<List<ProdutoCategoria>>) = state.value
internal fun readFiltroCategoria(state: MutableState<Long?>) = state.value
internal fun writeShowEditDialog(state: MutableState<Produto?>, produto: Produto?) { state.value = produto }

/** A CSV with a header row (nome, referencia, preco, categoria/tipo, notas), split on ';' or ','. */
private fun importarProdutos(context: Context, db: DatabaseHelper, uri: Uri): Pair<Int, Int> {
    // Blank lines are dropped before the header is chosen, so leading empty lines never become the
    // header; if openInputStream returns null, the !! throws, and the caller reports that as 0
    // imported and 1 error.
    val linhas = context.contentResolver.openInputStream(uri)!!.bufferedReader().readLines().filter { it.isNotBlank() }
    // An empty or all-blank file gives 0 imported and 0 errors.
    if (linhas.isEmpty()) return 0 to 0
    // Only the header decides the separator: "nome;preco" selects ';' for every row, even rows
    // that contain commas.
    val sep = if (linhas[0].contains(';')) ';' else ','
    // Removes a leading byte-order mark so the first column name still matches; names are trimmed
    // and lowercased, so " Nome" becomes "nome".
    val cabecalho = linhas[0].removePrefix("\uFEFF").split(sep).map { it.trim().lowercase() }
    // zip stops at the shorter list: a five-column header with the row "Cabo;CB1;2,5" gives a map
    // of three keys, and row fields beyond the header are dropped.
    return db.importarProdutosCSV(linhas.drop(1).map { l -> cabecalho.zip(l.split(sep).map { it.trim() }).toMap() })
}

/**
 * Wraps the single product in a one-element list and calls the item content with index 0.
 */
@Composable
internal fun LazyItemScope.ProdutosListItemContent(
    produto: Produto, showEditDialog: MutableState<Produto?>, scope: CoroutineScope, db: DatabaseHelper,
    produtos: MutableState<List<Produto>>, categorias: MutableState<List<ProdutoCategoria>>
) = ProdutoCardItem(listOf(produto), showEditDialog, scope, db, produtos, categorias)(this, 0)

@Composable
internal fun ProdutoCard(produto: Produto, onEditar: () -> Unit, onEliminar: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onEditar)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(produto.nome, fontWeight = FontWeight.SemiBold)
                // Blank parts are skipped: the reference "CB1" with no category name shows "CB1",
                // and when both are blank the line is empty.
                Text(listOf(produto.referencia, produto.categoriaNome).filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall)
            }
            // Formats with the default locale, so a price of 2.5 shows "2.50 €" or "2,50 €".
            Text("%.2f €".format(produto.preco), fontWeight = FontWeight.Bold)
            IconButton(onClick = onEliminar) { Icon(Icons.Default.Delete, stringResource(R.string.ps_delete_product)) }
        }
    }
}

/** Room below the last card, so the add button never covers it. */
@Composable
internal fun ProdutosListFooter() = Spacer(Modifier.height(80.dp))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ProdutoEditDialog(produto: Produto, categorias: List<ProdutoCategoria>, onDismiss: () -> Unit, onGuardar: (Produto) -> Unit) {
    // remember has no key, so the fields take the product's values only when the dialog first
    // enters composition.
    val nome = remember { mutableStateOf(produto.nome) }
    val ref = remember { mutableStateOf(produto.referencia) }
    // A new product (id 0) starts with an empty price field rather than "0.0".
    val preco = remember { mutableStateOf(if (produto.id == 0L) "" else produto.preco.toString()) }
    val notas = remember { mutableStateOf(produto.notas) }
    val ativo = remember { mutableStateOf(produto.ativo) }
    // Keeps a positive existing category, otherwise picks the first category, otherwise 0 when no
    // category exists.
    val catId = remember { mutableStateOf(produto.categoriaId.takeIf { it > 0 } ?: categorias.firstOrNull()?.id ?: 0L) }
    val catExpanded = remember { mutableStateOf(false) }
    // Save does nothing while the name is blank, and the dialog stays open; otherwise the price
    // has ',' replaced by '.', so "2,5" becomes 2.5 and an unparsable "abc" becomes 0.0, and the
    // name and reference are trimmed while the notes are not.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (produto.id == 0L) R.string.new_product else R.string.edit_product)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(nome.value, AtualizarNomeProduto(nome), label = { Text(stringResource(R.string.ps_product_name)) }, singleLine = true)
                OutlinedTextField(ref.value, AtualizarRefProduto(ref), label = { Text(stringResource(R.string.reference)) }, singleLine = true)
                OutlinedTextField(preco.value, AtualizarPrecoProduto(preco), label = { Text(stringResource(R.string.price_eur)) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                ExposedDropdownMenuBox(catExpanded.value, AtualizarCatExpandida(catExpanded)) {
                    // Shows the selected category's name, or an empty field when catId matches
                    // none, as with 0 when no categories exist.
                    OutlinedTextField(categorias.firstOrNull { it.id == catId.value }?.nome ?: "", IgnorarTextoCategoria, readOnly = true,
                        label = { Text(stringResource(R.string.ps_category)) }, trailingIcon = { IconeCategoriaDropdown(catExpanded)() },
                        modifier = Modifier.menuAnchor())
                    ExposedDropdownMenu(catExpanded.value, FecharDropdownCategoria(catExpanded)) { ItensCategoriaDropdown(categorias, catId, catExpanded)(this) }
                }
                // Has no singleLine flag, so notes may span several lines.
                OutlinedTextField(notas.value, { notas.value = it }, label = { Text(stringResource(R.string.ps_notes)) })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.ps_active), Modifier.weight(1f))
                    Switch(ativo.value, { ativo.value = it })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (nome.value.isNotBlank()) onGuardar(produto.copy(nome = nome.value.trim(), referencia = ref.value.trim(),
                    preco = preco.value.replace(',', '.').toDoubleOrNull() ?: 0.0, categoriaId = catId.value, notas = notas.value, ativo = ativo.value))
            }) { Text(stringResource(R.string.ps_save_product)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

@Composable
private fun CategoriasDialog(categorias: List<ProdutoCategoria>, onDismiss: () -> Unit, onCriar: (String) -> Unit, onEliminar: (Long) -> Unit) {
    // The name typed for a new category.
    val nova = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.ps_manage_categories)) },
        text = {
            Column {
                if (categorias.isEmpty()) Text(stringResource(R.string.ps_no_categories))
                // One row per category; its delete icon calls onEliminar at once, with no
                // confirmation step.
                categorias.forEach { cat ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(cat.nome, Modifier.weight(1f))
                        IconButton(onClick = { onEliminar(cat.id) }) { Icon(Icons.Default.Delete, stringResource(R.string.ps_delete_category)) }
                    }
                }
                OutlinedTextField(nova.value, { nova.value = it }, label = { Text(stringResource(R.string.ps_category_name)) }, singleLine = true)
                // Blank names are ignored, and the field is cleared whether or not a category was
                // created.
                TextButton(onClick = { if (nova.value.isNotBlank()) onCriar(nova.value.trim()); nova.value = "" }) {
                    Text(stringResource(R.string.ps_create_category))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } }
    )
}
