/*
 * Renders one editable item row: a description field that also acts as product search, an optional
 * card of suggested products, a button to start creating a product when the search has no exact
 * match, and a row with quantity, unit price, line total and a remove button. The class receives
 * this row's values as plain fields and the shared list and pending-create values as MutableState
 * holders. Every edit goes out through callbacks built from the row's index, its current item and
 * those holders. The top-level functions at the end build those callbacks and the composable slots
 * that the row hands to its children.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ListItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto

internal class CreateOrcamentoItemColumn(
    private val item: ItemUI,
    private val sugestoes: List<Produto>,
    private val pesquisa: String,
    private val matchExato: Produto?,
    private val index: Int,
    private val itens: MutableState<List<ItemUI>>,
    private val pendingCreateIndex: MutableState<Int?>,
    private val pendingCreateDescricao: MutableState<String>,
    private val pendingCreatePreco: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val pendingCreateCategoriaId: MutableState<Long>,
    private val linhaTotal: Double
) {
    /**
     * Declared as an extension on ColumnScope, so callers invoke the instance inside a Column. The
     * receiver itself is not used; the inner Column sets its own padding and spacing.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The field shows item.descricao, and each keystroke goes to a callback bound to this
            // index and this snapshot of item. The supporting text is null unless
            // PesquisaSupporting finds a case to show.
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = this@CreateOrcamentoItemColumn.item.descricao,
                label = {
                    Text(stringResource(R.string.co_description))
                },
                placeholder = {
                    Text(stringResource(R.string.search_product))
                },
                onValueChange = UpdateItemDescricaoAction(this@CreateOrcamentoItemColumn.index, this@CreateOrcamentoItemColumn.item, itens),
                singleLine = true,
                supportingText = PesquisaSupporting(
                    pesquisa = pesquisa,
                    matchExato = matchExato,
                    sugestoes = sugestoes
                )
            )
            // PesquisaSupporting returns nothing whenever suggestions exist, so this card and the
            // exact-match hint never appear together.
            if (sugestoes.isNotEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    shape = RoundedCornerShape(10.dp),
                    content = SugestoesList(
                        sugestoes = sugestoes,
                        index = index,
                        item = item,
                        itens = itens
                    )
                )
            }
            // Offer to create a new product when the search text has no exact match
            if (pesquisa.isNotBlank() && matchExato == null) {
                Spacer(Modifier.height(2.dp))
                // The label repeats the search text. A click passes the row index, the search text
                // and the shared pending-create states to PendingCreateAction.
                OutlinedButton(
                    onClick = PendingCreateAction(
                        index = index,
                        pesquisa = pesquisa,
                        item = item,
                        pendingCreateIndex = pendingCreateIndex,
                        pendingCreateDescricao = pendingCreateDescricao,
                        pendingCreatePreco = pendingCreatePreco,
                        todosProdutos = todosProdutos,
                        pendingCreateCategoriaId = pendingCreateCategoriaId
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)),
                    content = CriarProdutoLabel(pesquisa)
                )
                Spacer(Modifier.height(2.dp))
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Inside the Row lambda these locals are only shorter aliases for the class
                // properties and hold the same values.
                val item = this@CreateOrcamentoItemColumn.item
                val index = this@CreateOrcamentoItemColumn.index
                val itens = this@CreateOrcamentoItemColumn.itens
                // Quantity stays a String, so partial input such as "1." is stored as typed. The
                // weights 1, 1.5 and 1 share the row width among quantity, price and total, after
                // the fixed 32dp button.
                OutlinedTextField(
                    modifier = Modifier.weight(1f),
                    value = item.quantidade,
                    onValueChange = QuantidadeChange(index, item = item, itens = itens),
                    label = { Text(stringResource(R.string.co_qty)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                OutlinedTextField(
                    modifier = Modifier.weight(1.5f),
                    value = item.precoUnitario,
                    onValueChange = UpdateItemPrecoAction(index, item = item, itens = itens),
                    textStyle = TextStyle(fontSize = 13.sp),
                    label = { Text(stringResource(R.string.co_price_unit)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(stringResource(R.string.co_total_short), color = MaterialTheme.colorScheme.outline, fontSize = 10.sp)
                    // String.format uses the default locale, so 12.5 shows as "12.50" or "12,50"
                    // depending on the device.
                    Text(
                        "%.2f".format(linhaTotal),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.sp
                    )
                }
                // remember is keyed on itens and index, so the lambda is rebuilt when the row's
                // position changes. It reads itens.value at click time.
                IconButton(
                    onClick = remember(itens, index) { RemoverItem(itens, index) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(Icons.Default.Close, stringResource(R.string.co_remove_item), tint = MaterialTheme.colorScheme.outline)
                }
            }
        }
    }
}

// Pieces of the item row above.
internal fun QuantidadeChange(index: Int, item: ItemUI, itens: MutableState<List<ItemUI>>): (String) -> Unit =
    { updateItem(itens, index, item.copy(quantidade = it)) }

/**
 * Removes the row by position. For three rows and index 1, rows 0 and 2 remain, and later rows
 * shift down by one. An index outside the list removes nothing, but a new list is still assigned.
 */
internal fun RemoverItem(itens: MutableState<List<ItemUI>>, index: Int): () -> Unit =
    { itens.value = itens.value.filterIndexed { i, _ -> i != index } }

/**
 * Returns a slot only when matchExato is non-null, pesquisa is not blank and there are no
 * suggestions; otherwise it returns null, which leaves the field without supporting text. For
 * example, an exact match with price 3.5 shows its category name followed by "· 3.50".
 */
internal fun PesquisaSupporting(pesquisa: String, matchExato: Produto?, sugestoes: List<Produto>): (@Composable () -> Unit)? =
    matchExato?.takeIf { pesquisa.isNotBlank() && sugestoes.isEmpty() }?.let { p -> { Text("${p.categoriaNome} · %.2f".format(p.preco)) } }

/**
 * Each suggestion becomes a clickable ListItem, in list order. Clicking it passes this row's
 * index, its item and the chosen product to SelectProductAction.
 */
internal fun SugestoesList(sugestoes: List<Produto>, index: Int, item: ItemUI, itens: MutableState<List<ItemUI>>): @Composable ColumnScope.() -> Unit = {
    sugestoes.forEach { prod ->
        ListItem(
            headlineContent = { Text(prod.nome) },
            supportingContent = { Text("${prod.categoriaNome} · %.2f".format(prod.preco), fontSize = 12.sp) },
            modifier = Modifier.clickable(onClick = SelectProductAction(index, item, prod, itens))
        )
    }
}

/**
 * The icon gets a null content description because the text beside it already names the action.
 * pesquisa is formatted into the string resource.
 */
internal fun CriarProdutoLabel(pesquisa: String): @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
    Text(stringResource(R.string.co_create_product_in_table, pesquisa), fontSize = 13.sp)
}
