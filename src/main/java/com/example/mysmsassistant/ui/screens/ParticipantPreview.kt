package com.example.mysmsassistant.ui.screens

/**
 * New previews start selected unless stated otherwise.
 */
data class ParticipantPreview(
    val row: Map<String, String>,
    val selected: Boolean = true
) {
    constructor(name: String, phone: String, email: String) :
        this(mapOf("name" to name, "phone_number" to phone, "email" to email))

    val name: String = row["name"].orEmpty()
    val phone: String = row["phone_number"].orEmpty()
    val email: String = row["email"].orEmpty()
    // The id of the SMS question a reply answers; no client row carries one.
    val idQuestion: Int? = null
}
