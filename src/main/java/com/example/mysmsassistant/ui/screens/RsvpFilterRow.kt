/*
 * Holds one filter condition (column, operator, value), keyed by a creation-time millisecond id.
 */
package com.example.mysmsassistant.ui.screens

data class RsvpFilterRow(
    val id: Long = System.currentTimeMillis(),
    val column: String = "name",
    val operator: String = "contains",
    val value: String = ""
)
