/*
 * Immutable row of note fields, all kept as text, with isDone false unless given.
 */
package com.example.mysmsassistant.ui.screens

internal data class CreatedNoteRow(
    val id: Long,
    val type: String,
    val title: String,
    val summary: String,
    val entityType: String,
    val entityKey: String,
    val updatedAt: String,
    val isDone: Boolean = false
)
