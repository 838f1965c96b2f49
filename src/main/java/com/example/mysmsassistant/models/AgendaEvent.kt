/*
 * Holds one scheduled event for a phone number; times stay plain strings, and every field has a
 * default.
 */
package com.example.mysmsassistant.models

data class AgendaEvent(
    val id: Long = 0,
    val phone: String = "",
    val contactName: String = "",
    val eventType: String = "Consulta",
    val startAt: String = "",
    val endAt: String = "",
    val notes: String = "",
    val status: String = "Pendente",
    val smsSent: Boolean = false
)
