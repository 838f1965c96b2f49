/*
 * Renders a column of TrabalhoItem rows, each with its description beside a quantity × unit price
 * = total line, and a divider under each row.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.models.TrabalhoItem

internal class TrabalhoItemsList(
    private val itens: MutableState<List<TrabalhoItem>>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading itens.value during composition makes this recompose when the list is
            // replaced; an empty list leaves only the top padding.
            val lista = itens.value
            lista.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the description whatever width the price text leaves, so
                    // long text wraps to two lines and then ellipsizes.
                    Text(
                        text = item.descricao,
                        modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // Uses the default locale with two decimals, e.g. 3, 12.5, 37.5 shows 3.00 ×
                    // 12.50 = 37.50 in English; total comes from the item.
                    Text(
                        text = "%.2f × %.2f = %.2f".format(item.quantidade, item.precoUnitario, item.total),
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.outline
                    )
                }
                // A divider follows every row, including the last.
                HorizontalDivider()
            }
        }
    }
}
