package com.example.mysmsassistant.ui.screens

/** Key for a client row: its "id" value, or the map's hash code when it has none. */
internal val RowIdOrHash: (Map<String, String>) -> String = { it["id"] ?: it.hashCode().toString() }
