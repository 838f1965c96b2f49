/*
 * Immutable record with four string fields: nome, numero, dataEnvio and tipoSms.
 */
package com.example.mysmsassistant.models

data class EnvioCampanha(
    val nome: String,
    val numero: String,
    val dataEnvio: String,
    val tipoSms: String
)
