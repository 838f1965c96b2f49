/*
 * Draws the type filter chip for TipoTrabalho.TRABALHO, which is shown selected only while the
 * type filter equals that value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoTrabalho

internal class TrabalhoFilterChipItem(private val filtroTipoState: MutableState<TipoTrabalho?>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Because filtroTipoState holds a single type, setting TRABALHO replaces a VENDA filter,
        // which deselects that chip. The state filter in filtroEstadoState is never touched here.
        FilterChip(
            selected = TrabalhosListState.getFiltroTipo(filtroTipoState) == TipoTrabalho.TRABALHO,
            // Clicking the selected type again clears the filter
            onClick = { TrabalhosListState.setFiltroTipo(filtroTipoState, if (TrabalhosListState.getFiltroTipo(filtroTipoState) == TipoTrabalho.TRABALHO) null else TipoTrabalho.TRABALHO); },
            label = ComposableSingletonsTrabalhosListScreenKt.workFilterLabel
        )
    }
}
