package com.example.mysmsassistant.models

// ─── Produtos ─────────────────────────────────────────────────────────────────

data class Produto(
    val id: Long = 0,
    val referencia: String = "",
    val categoriaId: Long = 0,
    val categoriaNome: String = "",
    val nome: String = "",
    val preco: Double = 0.0,
    val notas: String = "",
    val ativo: Boolean = true
)
