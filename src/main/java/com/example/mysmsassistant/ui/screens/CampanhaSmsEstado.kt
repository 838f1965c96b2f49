/*
 * Derives the pending count, a whole percent and an SmsFiltro state from a Campanha's customer and
 * sent counts.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.Campanha
import kotlin.ranges.coerceAtLeast

data class CampanhaSmsEstado(
    val campanha: Campanha,
    val totalClientes: Int,
    val enviados: Int
) {
    val pendentes: Int  get() = (totalClientes - enviados).coerceAtLeast(0)
    /**
     * Integer division truncates: 1 of 3 sent gives 33, and 3 of 3 gives 100.
     */
    val taxa: Int       get() = if (totalClientes > 0) (enviados * 100 / totalClientes) else 0
    val filtro: SmsFiltro get() = when {
        enviados == 0  -> SmsFiltro.NAO_ENVIADAS
        pendentes > 0  -> SmsFiltro.PARCIAIS
        else           -> SmsFiltro.CONCLUIDAS
    }
}
