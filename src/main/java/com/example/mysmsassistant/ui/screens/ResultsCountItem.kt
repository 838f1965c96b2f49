/*
 * Lazy-list item that shows how many entries the filtered list holds, as a small outline-coloured
 * caption built from the results_count string resource. The count is read from listaFiltrada.size
 * each time the item is composed, so it follows whatever list the instance was built with.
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

internal class ResultsCountItem(val listaFiltrada: List<*>) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // The size is the format argument, so an empty list shows a count of 0.
        Text(
            text = stringResource(R.string.results_count, listaFiltrada.size),
            modifier = Modifier.padding(top = 2.dp, bottom = 2.dp),
            color = MaterialTheme.colorScheme.outline,
            fontSize = 11.sp
        )
    }

}
