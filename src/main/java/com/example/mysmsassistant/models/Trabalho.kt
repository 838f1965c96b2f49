/*
 * Immutable value record of one job for a client, combining contact details, status, monetary
 * amounts and dates held as text.
 */
package com.example.mysmsassistant.models

/**
 * Every property has a default, so Trabalho() builds a blank job with id 0, state PENDENTE,
 * currency EUR, discount type fixo and empty date strings; being a data class, edits go through
 * copy().
 */
data class Trabalho(
    val id:             Long   = 0,
    val numero:         String = "",
    val tipo:           TipoTrabalho  = TipoTrabalho.TRABALHO,
    val titulo:         String = "",
    val clientePhone:   String = "",
    val clienteNome:    String = "",
    val clienteEmail:   String = "",
    val estado:         EstadoTrabalho = EstadoTrabalho.PENDENTE,
    val total:          Double = 0.0,
    val desconto:       Double = 0.0,
    val descontoTipo:   String = "fixo",
    val iva:            Double = 0.0,
    val moeda:          String = "EUR",
    val notas:          String = "",
    val dataEntrega:    String = "",
    val dataCriacao:    String = "",
    val dataAtualizacao: String = "",
    val orcamentoId:    Long   = 0   // se veio de um orçamento
)
