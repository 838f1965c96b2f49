/*
 * RSVP record whose sendSms and sendEmail flags pick channels, each with its own message text;
 * dates are plain strings.
 */
package com.example.mysmsassistant.models

data class Rsvp(
    val id: Long = 0,
    val name: String = "",
    val eventDate: String = "",
    val sendSms: Boolean = false,
    val sendEmail: Boolean = false,
    val smsMessage: String = "",
    val emailSubject: String = "",
    val emailMessage: String = "",
    val createdAt: String = ""
)
