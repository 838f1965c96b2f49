/*
 * Immutable list entry with an id, text, and a checked flag that defaults to false.
 */
package com.example.mysmsassistant.ui.screens

internal data class TempListItem(val id: Long, val text: String, val checked: Boolean = false)
