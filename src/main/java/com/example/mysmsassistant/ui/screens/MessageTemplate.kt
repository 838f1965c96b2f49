/*
 * Message template with a numeric id, a title, the message body and its creation time as text.
 */
package com.example.mysmsassistant.ui.screens

data class MessageTemplate(
    val id: Long,
    val titulo: String,
    val mensagem: String,
    val criadoEm: String
)
