/*
 * Renders the chip for the unfiltered list. It appears selected only while both the type filter
 * and the state filter are null, and clicking it resets both to null through TrabalhosListState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho

internal class AllFilterChipItem(private val filtroTipoState: MutableState<TipoTrabalho?>, private val filtroEstadoState: MutableState<EstadoTrabalho?>, private val trabalhosState: MutableState<List<Trabalho>>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The label passes the size of the list read from trabalhosState into the all_with_count
        // string. Clicking while already selected writes null again, so nothing changes.
        FilterChip(
            selected = TrabalhosListState.getFiltroTipo(filtroTipoState) == null && TrabalhosListState.getFiltroEstado(filtroEstadoState) == null,
            onClick = {
                TrabalhosListState.setFiltroTipo(filtroTipoState, null)
                TrabalhosListState.setFiltroEstado(filtroEstadoState, null)
            },
            label = {
                Text(stringResource(
                    R.string.all_with_count,
                    TrabalhosListState.getTrabalhos(trabalhosState).size
                ))
            }
        )
    }
}
