/*
 * One campaign record; tipo defaults to "sms" when not given.
 */
package com.example.mysmsassistant.basededados

data class Campanha(
    val id: Long,
    val nome: String,
    val dataCriacao: String,
    val tipo: String = "sms"
)
