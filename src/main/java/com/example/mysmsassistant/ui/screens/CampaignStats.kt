/*
 * Holds one campaign's customer and sent counts and derives the unsent count and the delivery rate
 * from them.
 */
package com.example.mysmsassistant.ui.screens

import kotlin.ranges.coerceAtLeast

data class CampaignStats(
    val id: Long,
    val nome: String,
    val dataCriacao: String,
    val totalClientes: Int,
    val totalEnviados: Int,
    val tipo: String = "sms"
) {
    val naoEnviados: Int get() = (totalClientes - totalEnviados).coerceAtLeast(0)
    /**
     * Whole percent by integer division: 7 of 9 sent gives 700/9 = 77, and zero customers gives 0.
     */
    val taxaEntrega: Int get() = if (totalClientes > 0) (totalEnviados * 100 / totalClientes) else 0
}
