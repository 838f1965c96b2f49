/*
 * A composable lazy-list item that draws the filter chip for "no estado filter" and labels it with
 * the count of orcamentos in the shared list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.OrcamentoResumo

internal class FiltroEstadoChipItem(
    private val filtroEstado: MutableState<EstadoOrcamento?>,
    private val orcamentos: MutableState<List<OrcamentoResumo>>,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // The chip appears selected only while the filter is null. Clicking sets null rather than
        // toggling, so clicking it again leaves it selected.
        FilterChip(
            selected = filtroEstado.value == null,
            onClick = { filtroEstado.value = null },
            label = {
                Text(stringResource(R.string.all_with_count, orcamentos.value.size))
            },
        )
    }
}
