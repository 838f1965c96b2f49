/*
 * Builds the click handler that expands or collapses a campaign row. A single expanded id means
 * opening one campaign closes any other; its client details are loaded off the main thread once
 * and cached by campaign id.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Expande ou recolhe uma campanha; ao expandir, carrega os clientes se ainda nao estiverem em cache.
 */
internal fun ToggleCampaignExpansion(
    isExp: Boolean,
    camp: CampaignStats,
    expandedId: MutableState<Long?>,
    clientesDetalhe: MutableState<Map<Long, List<Map<String, String>>>>,
    scope: CoroutineScope,
    db: DatabaseHelper
): () -> Unit {
    return {
        expandedId.value = if (isExp) {
            null
        } else {
            camp.id
        }
        if (!isExp && clientesDetalhe.value[camp.id] == null) {
            val campId = camp.id
            scope.launch {
                val det = withContext(Dispatchers.IO) {
                    db.getClientesDaCampanhaComEstado(campId)
                }
                // Assigns a new map instead of changing the old one, so the state registers a
                // change and recomposes.
                clientesDetalhe.value = clientesDetalhe.value.toMutableMap().also { m -> m[campId] = det }
            }
        }
    }
}
