/*
 * Immutable data class in which every field has a default, so a record can be built empty and
 * changed only through copy.
 */
package com.example.mysmsassistant.models

/**
 * Amounts are Doubles; dates are Strings, empty by default; estado starts as RASCUNHO.
 */
data class Orcamento(
    val id: Long = 0,
    val numeroOrcamento: String = "",
    val titulo: String = "",
    val clientePhone: String = "",
    val clienteNome: String = "",
    val clienteEmail: String = "",
    val estado: EstadoOrcamento = EstadoOrcamento.RASCUNHO,
    val total: Double = 0.0,
    val desconto: Double = 0.0,
    val descontoTipo: String = "fixo",
    val iva: Double = 0.0,
    val moeda: String = "EUR",
    val notasInternas: String = "",
    val notasCliente: String = "",
    val dataValidade: String = "",
    val dataCriacao: String = "",
    val dataEnvio: String = "",
    val dataAtualizacao: String = ""
)
