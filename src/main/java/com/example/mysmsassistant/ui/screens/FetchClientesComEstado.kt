/*
 * Passes a campaign's client rows, as string-keyed maps, straight through from the database
 * helper.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper

suspend fun fetchClientesComEstado(db: DatabaseHelper, campanhaId: Long): List<Map<String, String>> {
    return db.getClientesDaCampanhaComEstado(campanhaId)
}
