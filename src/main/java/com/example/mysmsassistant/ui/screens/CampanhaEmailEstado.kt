/*
 * Derives the same pending count, percent and state for a Campanha, classified as an EmailFiltro.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.Campanha
import kotlin.ranges.coerceAtLeast

data class CampanhaEmailEstado(
    val campanha: Campanha,
    val totalClientes: Int,
    val enviados: Int
) {
    /**
     * Clamped at zero, so more sent than customers counts as nothing pending, which makes the
     * filter CONCLUIDAS.
     */
    val pendentes: Int get() = (totalClientes - enviados).coerceAtLeast(0)
    val taxa: Int get() = if (totalClientes > 0) (enviados * 100 / totalClientes) else 0
    val filtro: EmailFiltro get() = when {
        enviados == 0 -> EmailFiltro.NAO_ENVIADAS
        pendentes > 0 -> EmailFiltro.PARCIAIS
        else -> EmailFiltro.CONCLUIDAS
    }
}
