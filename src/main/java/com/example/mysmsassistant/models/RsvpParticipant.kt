package com.example.mysmsassistant.models

/**
 * Destinatário de um RSVP.
 */
data class RsvpParticipant(
    val id: Long = 0,
    val rsvpId: Long = 0,
    val clientPhone: String = "",
    val clientName: String = "",
    val clientEmail: String = "",
    val smsSent: Boolean = false,
    val emailSent: Boolean = false,
    val responded: Boolean = false,
    val responseStatus: String = "pending",
    val responseText: String = "",
    val createdAt: String = ""
)
