/*
 * Pairs a Campanha with its customer and sent counts, then derives the pending count, a whole
 * percent and a CampanhaFiltro state.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.Campanha
import kotlin.ranges.coerceAtLeast

data class CampanhaComEstado(
    val campanha: Campanha,
    val totalClientes: Int,
    val enviados: Int
) {
    val pendentes: Int get() = (totalClientes - enviados).coerceAtLeast(0)
    val taxa: Int get() = if (totalClientes > 0) (enviados * 100 / totalClientes) else 0
    /**
     * Checks run in order, so zero sent is NAO_ENVIADAS even when totalClientes is 0, and any
     * pending left means PARCIAIS.
     */
    val estado: CampanhaFiltro get() = when {
        enviados == 0                   -> CampanhaFiltro.NAO_ENVIADAS
        pendentes > 0                   -> CampanhaFiltro.PARCIAIS
        else                            -> CampanhaFiltro.CONCLUIDAS
    }
}
