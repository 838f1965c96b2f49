/*
 * Immutable line item linked to its job through trabalhoId.
 */
package com.example.mysmsassistant.models

/**
 * Defaults give quantity 1.0 and total 0.0; total is stored separately, not computed here from
 * quantidade and precoUnitario.
 */
data class TrabalhoItem(
    val id:           Long   = 0,
    val trabalhoId:   Long   = 0,
    val descricao:    String = "",
    val quantidade:   Double = 1.0,
    val precoUnitario: Double = 0.0,
    val total:        Double = 0.0,
    val unidade:      String = "",
    val ordem:        Int    = 0
)
