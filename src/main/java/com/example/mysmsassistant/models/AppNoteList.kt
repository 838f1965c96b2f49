/*
 * Holds a titled checklist header attached to an entity; its items refer back through listId.
 */
package com.example.mysmsassistant.models

data class AppNoteList(
    val id: Long = 0,
    val title: String = "",
    val entityType: String = "general",
    val entityKey: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val completed: Boolean = false
)
