package com.example.mysmsassistant.ui.screens

/**
 * New previews start selected unless stated otherwise.
 */
data class ParticipantPreview(
    val row: Map<String, String>,
    val selected: Boolean = true
)
