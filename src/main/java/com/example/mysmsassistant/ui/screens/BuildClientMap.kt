package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.EnvioCampanha

// Maps each client's phone number to its campaign count and the date of its first history entry
internal suspend fun buildClientMap(
    dbData: Pair<List<String>, List<Map<String, String>>>,
    helper: DatabaseHelper
): Map<String, Pair<Int, String>> {
    val (_, rows) = dbData
    val map = mutableMapOf<String, Pair<Int, String>>()
    for (row in rows) {
        // Rows without a phone share the "" key, so later ones overwrite earlier ones.
        val phone = row["phone_number"] ?: ""
        val history: List<EnvioCampanha> = helper.getHistoricoDoContacto(phone)
        val count = history.size
        // Keeps only the first ten characters of the first entry's dataEnvio; empty when history
        // is empty.
        val lastDate = history.firstOrNull()?.dataEnvio?.take(10) ?: ""
        map[phone] = Pair(count, lastDate)
    }
    return map
}
