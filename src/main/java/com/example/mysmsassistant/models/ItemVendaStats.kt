/*
 * Holds per-description totals: quantity and revenue as Doubles, and an order count as Int.
 */
package com.example.mysmsassistant.models

data class ItemVendaStats(
    val descricao:     String,
    val totalQtd:      Double,
    val totalReceita:  Double,
    val ordens:        Int
)
