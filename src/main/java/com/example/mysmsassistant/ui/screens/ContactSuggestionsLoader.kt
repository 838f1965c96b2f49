package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Carrega e filtra sugestões de contacto a partir da base de dados local.
 */
private suspend fun loadContactSuggestions(
    db:          DatabaseHelper,
    contactName: MutableState<String>
): List<Pair<String, String>> {
    // Only the row maps are used; the first part of the pair is ignored.
    val (_, maps) = db.getAllClientData()
    // Rows with no "name" key never match. An empty query matches every named row, so the first
    // four come back. A missing phone becomes "".
    return maps
        .filter { row -> row["name"]?.contains(contactName.value, ignoreCase = true) == true }
        .take(4)
        .map { row -> Pair(row["name"] ?: "", row["phone_number"] ?: "") }
}
