/*
 * Holds one titled note attached to an entity by type and key, defaulting to general.
 */
package com.example.mysmsassistant.models

data class AppNote(
    val id: Long = 0,
    val entityType: String = "general",
    val entityKey: String = "",
    val title: String = "",
    val note: String = "",
    val createdAt: String = "",
    val updatedAt: String = ""
)
