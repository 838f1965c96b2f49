/*
 * Shows, as one lazy-list item, the size of the filtered campaign list, formatted into the
 * results_count string resource in the theme's outline color.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

// Results count item
internal class ResultsCountItem(private val listaFiltrada: List<CampanhaEmailEstado>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The size is read each time this composes, so for example a list of 3 entries passes 3 as
        // the format argument, and an empty list passes 0.
        Text(
            stringResource(R.string.results_count, listaFiltrada.size),
            Modifier.padding(top = 2.dp, bottom = 2.dp),
            color = MaterialTheme.colorScheme.outline,
            fontSize = 11.sp
        )
    }
}
