/*
 * Holds one checkable line of a list, linked to it by listId.
 */
package com.example.mysmsassistant.models

data class AppNoteListItem(
    val id: Long = 0,
    val listId: Long = 0,
    val text: String = "",
    val checked: Boolean = false,
    val createdAt: String = ""
)
