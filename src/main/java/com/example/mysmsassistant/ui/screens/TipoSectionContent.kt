/*
 * Shows one filter chip for each TipoTrabalho value, in a row with 12dp gaps. The chip whose value
 * equals the shared state is marked as selected, and clicking a chip writes its value into that
 * state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.models.TipoTrabalho

/**
 * Returns a click action tied to one type, so each chip gets its own handler for its own value.
 */
private val tipoChipClick = { tipo: TipoTrabalho, tipoDelegate: androidx.compose.runtime.MutableState<TipoTrabalho> -> { setTipo(tipoDelegate, tipo); Unit } }

@Composable
fun ColumnScope.TipoSectionContent(
    tipoDelegate: androidx.compose.runtime.MutableState<TipoTrabalho>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only one chip is shown as selected, since every chip compares its value with the same
        // single state.
        TipoTrabalho.entries.forEach { tipo ->
            val selected = getTipo(tipoDelegate) == tipo
            FilterChip(
                selected = selected,
                onClick = tipoChipClick(tipo, tipoDelegate),
                label = { TipoChipLabel(tipo) }
            )
        }
    }
}
