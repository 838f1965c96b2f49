/*
 * Named layout preset holding a description, an emoji and color values stored as strings.
 */
package com.example.mysmsassistant.ui.screens

data class LayoutPreset(
    val id: String,
    val name: String,
    val description: String,
    val primaryColor: String,
    val bgColor: String,
    val emoji: String
)
