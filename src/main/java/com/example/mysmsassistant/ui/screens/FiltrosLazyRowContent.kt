/*
 * Fills a lazy row with filter chips: three fixed chip items first, then one chip per work state
 * that appears in the list, each showing how many entries are in that state and switching the
 * shared state filter.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho

internal class FiltrosLazyRowContent(
    private val filtroTipo: MutableState<TipoTrabalho?>,
    private val filtroEstado: MutableState<EstadoTrabalho?>,
    private val trabalhos: MutableState<List<Trabalho>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        with(lazyRow) {
                // The first chip gets both filters and the list, while the next two get only the
                // type filter.
                item { AllFilterChipItem(filtroTipo, filtroEstado, trabalhos)(this) }
                item { TrabalhoFilterChipItem(filtroTipo)(this) }
                item { VendaFilterChipItem(filtroTipo)(this) }
                // Estados
                items(EstadoTrabalho.values()) { estado ->
                    val count = trabalhos.value.count { it.estado == estado }
                    // States with no entries still take a lazy item but draw nothing; if two
                    // entries share one state and none have another, only the first state's chip
                    // appears, with count 2.
                    if (count > 0) {
                        // Tapping the selected chip sets the filter back to null, and tapping
                        // another chip replaces the filter, so at most one state is selected.
                        FilterChip(
                            selected = filtroEstado.value == estado,
                            onClick = {
                                filtroEstado.value = if (filtroEstado.value == estado) null else estado
                            },
                            label = {
                                Text(stringResource(R.string.ol_state_with_count, localizedEstadoTrabalhoLabel(estado), count))
                            },
                        )
                    }
                }
        }
    }
}
