package com.example.mysmsassistant.models

/**
 * Nota registrada para um destinatário de um RSVP.
 */
data class RsvpParticipantEvent(
    val id: Long = 0,
    val rsvpId: Long = 0,
    val participantId: Long = 0,
    val note: String = "",
    val createdAt: String = ""
)
