/*
 * Shows one row per OrcamentoItem in itensState, each with its description and a formatted
 * quantity, unit price and line total. When the Orcamento's VAT rate is positive, it adds a row
 * with the VAT amount. Items come from itensState rather than from orc, so the rows and the VAT
 * base follow whatever list that state holds.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem

@androidx.compose.runtime.Composable
internal fun AnimatedVisibilityScope.OrcamentoItensVisibleContent(orc: Orcamento, itensState: MutableState<List<OrcamentoItem>>) {
    Column(modifier = Modifier, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top) {
        // Every item row is followed by a divider, so the last row has one beneath it too.
        itensState.value.forEach { item ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                // A blank unit adds nothing; otherwise the unit is appended in parentheses after
                // the description.
                Text(item.descricao + if (item.unidade.isBlank()) "" else " (${item.unidade})",
                    fontSize = 12.sp, modifier = Modifier.weight(1f), maxLines = 2)
                Text(stringResource(R.string.od_item_total_line,
                    item.quantidade.toString(), item.precoUnitario,
                    item.quantidade * item.precoUnitario, orc.moeda),
                    fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
            }
            HorizontalDivider()
        }
        if (orc.iva > 0) {
            // The subtotal is recomputed from the items here, and only when the VAT row is shown.
            val subtotal = itensState.value.sumOf { it.quantidade * it.precoUnitario }
            // VAT is applied to the subtotal after the discount
            val subtotalDesc = subtotal - if (orc.descontoTipo == "percentagem") subtotal * orc.desconto / 100 else orc.desconto
            Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                Text(stringResource(R.string.vat_value, orc.iva.toString()), fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.outline)
                // Example: subtotal 100 with a 10 percent discount gives 90; with iva 23 this is
                // 20.7, shown as "20.70".
                val ivaMonto = subtotalDesc * orc.iva / 100
                Text("%.2f ${orc.moeda}".format(ivaMonto), fontSize = 12.sp)
            }
        }
    }
}
