/*
 * Immutable record linked by orcamentoId; feito and criadoPorAi both start false, and dataAgendada
 * is a String.
 */
package com.example.mysmsassistant.models

data class OrcamentoFollowUp(
    val id: Long = 0,
    val orcamentoId: Long = 0,
    val dataAgendada: String = "",
    val nota: String = "",
    val feito: Boolean = false,
    val criadoPorAi: Boolean = false,
    val agendaEventoId: Long = 0
)
