/*
 * Creates a campaign in the database and returns its new id. The schema step runs first, then the
 * campaign row is written with its message, and with its name and type read from the UI state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper

internal suspend fun saveCampaignInBackground(
    dbHelper: DatabaseHelper,
    msg: String,
    selecionarTodos: Boolean,
    filters: List<Triple<String, String, String>>,
    columnTypes: Map<String, String>,
    campaignName: MutableState<String>,
    tipoCampanha: MutableState<String>
): Long {

    ensureCampaignSchema(dbHelper)

    val campaignId = dbHelper.criarCampanhaComMensagem(
        step4CampaignName(campaignName),
        msg,
        selecionarTodos,
        step4TipoCampanha(tipoCampanha)
    )

    // Filters are only stored when the campaign targets a subset of clients
    if (!selecionarTodos) {
        // The filter rows are tied to the id just returned, so this call must come after the
        // campaign insert.
        dbHelper.guardarFiltrosCampanha(
            campaignId,
            filters,
            columnTypes
        )
    }

    return campaignId
}
