/*
 * Category record with a name and a colour kept as a hex string.
 */
package com.example.mysmsassistant.models

data class ProdutoCategoria(
    val id: Long = 0,
    val nome: String = "",
    val cor: String = "#1E88E5"
)
