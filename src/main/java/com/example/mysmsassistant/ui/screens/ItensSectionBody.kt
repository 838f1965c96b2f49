package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto

/**
 * Holds shared MutableState references, so the caller and this body read and write the same item
 * list and error text. subtotal is a plain value fixed when the instance is built.
 */
internal class ItensSectionBody(
    private val erroItens: MutableState<String>,
    private val itens: MutableState<List<ItemUI>>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val subtotal: Double,
    private val moeda: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope
    ) {
        // The error line and its spacer appear only when the error text is not blank, so an empty
        // or whitespace-only message takes no space.
        if (erroItensValue(erroItens).isNotBlank()) {
            Text(erroItensValue(erroItens), color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            itensValue(itens).forEachIndexed { idx, ui ->
                val qt    = ui.quantidade.replace(',', '.').toDoubleOrNull() ?: 0.0
                val pu    = ui.precoUnitario.replace(',', '.').toDoubleOrNull() ?: 0.0
                val total = qt * pu

                val descTrimmed = ui.descricao.trim()
                // Keyed on the trimmed description and the product list, so filtering reruns only
                // when either changes. Below two characters there are no suggestions. Otherwise
                // the first five products whose name or reference contains the text, ignoring
                // case, are offered.
                val sugestoes = remember(descTrimmed, todosProdutosValue(todosProdutos)) {
                    if (descTrimmed.length < 2) emptyList()
                    else todosProdutosValue(todosProdutos).filter {
                        it.nome.contains(descTrimmed, ignoreCase = true) ||
                                it.referencia.contains(descTrimmed, ignoreCase = true)
                    }.take(5)
                }

                Card(
                    modifier  = Modifier.fillMaxWidth(),
                    shape     = RoundedCornerShape(10.dp),
                    elevation = CardDefaults.cardElevation(1.dp)
                ) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Linha 1: Descrição + Remover
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value         = ui.descricao,
                                onValueChange = { itens.value = itensValue(itens).toMutableList().also { l -> l[idx] = l[idx].copy(descricao = it) } },
                                modifier      = Modifier.weight(1f),
                                singleLine    = true,
                                label         = { Text(stringResource(R.string.co_item_description_label)) },
                                shape         = RoundedCornerShape(8.dp),
                                textStyle     = LocalTextStyle.current.copy(fontSize = 13.sp)
                            )
                            // Removal is ignored while only one row exists, so the list never
                            // drops below one item.
                            IconButton(onClick = { if (itensValue(itens).size > 1) itens.value = itensValue(itens).toMutableList().also { l -> l.removeAt(idx) } }) {
                                Icon(Icons.Default.RemoveCircleOutline, contentDescription = "Remover", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp))
                            }
                        }
                        if (sugestoes.isNotEmpty()) {
                            Card(
                                modifier  = Modifier.fillMaxWidth(),
                                shape     = RoundedCornerShape(8.dp),
                                elevation = CardDefaults.cardElevation(2.dp),
                                colors    = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                            ) {
                                Column {
                                    sugestoes.forEach { p ->
                                        TextButton(
                                            onClick  = { itens.value = itensValue(itens).toMutableList().also { l -> l[idx] = l[idx].copy(descricao = p.nome, precoUnitario = p.preco.toString(), quantidade = "1") } },
                                            modifier = Modifier.fillMaxWidth(),
                                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                                        ) { Text("${p.nome}  —  ${"%.2f".format(p.preco)} €", fontSize = 12.sp, modifier = Modifier.fillMaxWidth()) }
                                    }
                                }
                            }
                        }
                        // Linha 2: Qtd × Preço = Total
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                            OutlinedTextField(
                                value         = ui.quantidade,
                                onValueChange = { itens.value = itensValue(itens).toMutableList().also { l -> l[idx] = l[idx].copy(quantidade = it.filter { c -> c.isDigit() || c == '.' || c == ',' }) } },
                                modifier      = Modifier.weight(0.6f),
                                singleLine    = true,
                                label         = { Text(stringResource(R.string.co_item_quantity_label)) },
                                textStyle     = MaterialTheme.typography.bodyMedium,
                                shape         = RoundedCornerShape(8.dp)
                            )
                            Text("×", modifier = Modifier.padding(horizontal = 6.dp), style = MaterialTheme.typography.bodyMedium)
                            OutlinedTextField(
                                value         = ui.precoUnitario,
                                onValueChange = { itens.value = itensValue(itens).toMutableList().also { l -> l[idx] = l[idx].copy(precoUnitario = it.filter { c -> c.isDigit() || c == '.' || c == ',' }) } },
                                modifier      = Modifier.weight(1f),
                                singleLine    = true,
                                label         = { Text(stringResource(R.string.co_item_price_with_currency_label, "€")) },
                                textStyle     = MaterialTheme.typography.bodyMedium,
                                shape         = RoundedCornerShape(8.dp)
                            )
                            Text("=", modifier = Modifier.padding(horizontal = 6.dp), style = MaterialTheme.typography.bodyMedium)
                            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                                Text(stringResource(R.string.co_total_label), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // The row total is the qt × pu computed above, shown with two
                                // decimals and a fixed "€" sign, independent of moeda.
                                Text("%.2f €".format(total), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
        // Subtotal
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(stringResource(R.string.co_subtotal), fontWeight = FontWeight.Medium)
            // Shows the caller-supplied subtotal with two decimals, followed by the current moeda
            // text, rather than a sum of the row totals computed here.
            Text("%.2f ${moedaValue(moeda)}".format(subtotal), fontWeight = FontWeight.Medium)
        }
    }
}
