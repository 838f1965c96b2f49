package com.example.mysmsassistant.ui.screens

/**
 * Private, so only this file can use it.
 */
private data class CreatedNoteRow(
    val id: Long,
    val type: String,
    val title: String,
    val body: String,
    val entityType: String,
    val entityKey: String,
    val updatedAt: String,
    val completed: Boolean = false
)
