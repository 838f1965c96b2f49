/*
 * Pairs a phone string with a note string; id, createdAt and updatedAt are optional.
 */
package com.example.mysmsassistant.models

data class ContactNote(
    val id: Long = 0,
    val phone: String,
    val note: String,
    val createdAt: String = "",
    val updatedAt: String = ""
)
