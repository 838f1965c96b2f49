/*
 * Pairs an Orcamento with its item count and latest event text.
 */
package com.example.mysmsassistant.models

data class OrcamentoResumo(
    val orcamento: Orcamento,
    val totalItens: Int,
    val ultimoEvento: String
)
