/*
 * Saves a follow-up plan for a budget, then closes the AI sheet and refreshes the screen's budget
 * state on the main thread.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the state updates are moved to the main thread; the database write runs on whatever
 * dispatcher the calling coroutine uses.
 */
internal suspend fun aplicarPlanoOrcamento(
    db: DatabaseHelper,
    orc: Orcamento,
    plano: List<Pair<String, String>>,
    showAiSheet: MutableState<Boolean>,
    orcamentoId: Long,
    orcamento: MutableState<Orcamento?>,
    itens: MutableState<List<OrcamentoItem>>,
    eventos: MutableState<List<OrcamentoEvento>>,
    followups: MutableState<List<OrcamentoFollowUp>>,
    appNotes: MutableState<List<AppNote>>,
    trabalhoId: MutableState<Long?>
) {
    // The write finishes before any UI state changes, so the reload below already reads the newly
    // added follow-ups.
    db.adicionarPlanoFollowUpsOrcamento(orc, plano)
    // UI state is updated back on the main thread
    withContext(Dispatchers.Main) {
        // The sheet is hidden before reloading.
        showAiSheet.value = false
        // Every state holder is passed so the reload can refill them from the database using
        // orcamentoId.
        reloadOrcamentoData(db, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId)
    }
}
