/*
 * Immutable value holding an id, a label and a color string.
 */
package com.example.mysmsassistant.models

data class ContactStatus(
    val id: Long,
    val label: String,
    val color: String
)
