/*
 * Holds one item's fields as strings, with quantity defaulting to "1" and unit price to "0.00".
 */
package com.example.mysmsassistant.models

data class ItemUI(
    val descricao:     String = "",
    val quantidade:    String = "1",
    val precoUnitario: String = "0.00",
    val unidade:       String = ""
)
