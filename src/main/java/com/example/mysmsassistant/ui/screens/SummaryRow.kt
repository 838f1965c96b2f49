/*
 * Lays out three equal-width chips in one row showing the SMS totals for today, this month and
 * overall. Each value is read from its state during composition and turned into text, so changing
 * any of the three states redraws the row.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/**
 * Três mini-cards de resumo (hoje, mês, total geral).
 */
@Composable
internal fun LazyItemScope.SummaryRow(
    totalSmsHoje: MutableState<Int>,
    totalSmsMes: MutableState<Int>,
    totalSmsGeral: MutableState<Int>
) {
    // Weight 1f on every chip splits the width left after the two 10dp gaps evenly, e.g. 320dp
    // gives each chip 100dp; Top alignment keeps chips of unequal height level at their upper
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        SummaryChip(
            modifier = Modifier.weight(1f),
            value = totalSmsHoje.value.toString(),
            label = stringResource(R.string.ag_today),
            color = Color(0xFF43A047)
        )
        SummaryChip(
            modifier = Modifier.weight(1f),
            value = totalSmsMes.value.toString(),
            label = stringResource(R.string.this_month),
            color = Color(0xFF1E88E5)
        )
        SummaryChip(
            modifier = Modifier.weight(1f),
            value = totalSmsGeral.value.toString(),
            label = stringResource(R.string.email_total),
            color = Color(0xFF8E24AA)
        )
    }
}
