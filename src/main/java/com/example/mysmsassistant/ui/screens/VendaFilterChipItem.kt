/*
 * Draws the type filter chip for TipoTrabalho.VENDA, which is shown selected only while the type
 * filter equals that value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoTrabalho

internal class VendaFilterChipItem(private val filtroTipoState: MutableState<TipoTrabalho?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Because filtroTipoState holds a single type, setting VENDA replaces a TRABALHO filter.
        // The EstadoTrabalho filter is not read or changed here.
        FilterChip(
            selected = TrabalhosListState.getFiltroTipo(filtroTipoState) == TipoTrabalho.VENDA,
            // Clicking the selected type again clears the filter
            onClick = { TrabalhosListState.setFiltroTipo(filtroTipoState, if (TrabalhosListState.getFiltroTipo(filtroTipoState) == TipoTrabalho.VENDA) null else TipoTrabalho.VENDA); },
            label = ComposableSingletonsTrabalhosListScreenKt.saleFilterLabel
        )
    }
}
