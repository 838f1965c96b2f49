/*
 * Fetches a campaign's client rows from the database helper, keyed by campaign id.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper

private fun clientesDaCampanha(db: DatabaseHelper, item: CampanhaEmailEstado): List<Map<String, String>> =
    db.getClientesDaCampanha(item.campanha.id)
