/*
 * Choice of an entity by its key, with a title and a subtitle that defaults to empty.
 */
package com.example.mysmsassistant.ui.screens

internal data class EntityChoice(
    val entityKey: String,
    val title: String,
    val subtitle: String = ""
)
