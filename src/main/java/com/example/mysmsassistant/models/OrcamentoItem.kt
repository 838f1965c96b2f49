/*
 * Immutable line item of an Orcamento; total defaults to quantidade × precoUnitario, so 2.0 × 5.0
 * gives 10.0.
 */
package com.example.mysmsassistant.models

/**
 * copy() keeps the old total unless total is passed again.
 */
data class OrcamentoItem(
    val id: Long = 0,
    val orcamentoId: Long = 0,
    val descricao: String = "",
    val quantidade: Double = 1.0,
    val precoUnitario: Double = 0.0,
    val total: Double = quantidade * precoUnitario,
    val unidade: String = "",
    val ordem: Int = 0
)
