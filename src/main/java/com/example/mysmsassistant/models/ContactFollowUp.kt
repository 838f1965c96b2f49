/*
 * Holds a follow-up for a phone number; every field must be supplied.
 */
package com.example.mysmsassistant.models

data class ContactFollowUp(
    val id: Long,
    val phone: String,
    val scheduledAt: String,
    val note: String,
    val done: Boolean
)
