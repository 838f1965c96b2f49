/*
 * Builds a horizontal row of filter chips for budget states: a leading chip item, then one chip
 * per state that has budgets, labelled with its count. Selecting a chip writes to the shared
 * filter state, which other code reads to filter the list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.OrcamentoResumo

internal class FiltroEstadoLazyRowContent(private val filtroEstado: MutableState<EstadoOrcamento?>, private val orcamentos: MutableState<List<OrcamentoResumo>>) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item { FiltroEstadoChipItem(filtroEstado, orcamentos)(this) }
        val estados = EstadoOrcamento.values()
        // One slot for every enum value, even states that end up drawing nothing.
        scope.items(estados.size) { index ->
            val est = estados[index]
            // The count comes from the full unfiltered list, so a chip's number stays the same
            // while another filter is active.
            val cnt = orcamentos.value.count { it.orcamento.estado == est }
            // Only states that have at least one budget get a chip
            if (cnt > 0) {
                FilterChip(
                    selected = filtroEstado.value == est,
                    onClick = remember(filtroEstado, est) { EstadoFilterToggle(est, filtroEstado) },
                    label = { FiltroEstadoLabel(est, cnt)() }
                )
            }
        }
    }
}
