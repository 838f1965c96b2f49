/*
 * Formats a budget item as a priced text line.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.OrcamentoItem

/**
 * Total is quantity times unit price: 2 units at 5 show 10€.
 */
private val OrcamentoItensTxt: (OrcamentoItem) -> CharSequence =
    { "- ${it.descricao}: ${it.quantidade}× ${it.precoUnitario}€ = ${it.quantidade * it.precoUnitario}€" }
