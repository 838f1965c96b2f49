/*
 * Adds a follow-up note to a budget in the database and then refreshes the detail screen. The
 * database write runs on the caller's dispatcher, while the UI state changes and the reload switch
 * to the main thread. Any exception from either step is shown as a short toast instead of
 * propagating.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveFollowUpAndReload(
    db: DatabaseHelper,
    orc: Orcamento,
    dataHora: String,
    notaFU: MutableState<String>,
    showAddFollowUpDialog: MutableState<Boolean>,
    selectedDetailTab: MutableState<Int>,
    orcamentoId: Long,
    orcamento: MutableState<Orcamento?>,
    itens: MutableState<List<OrcamentoItem>>,
    eventos: MutableState<List<OrcamentoEvento>>,
    followups: MutableState<List<OrcamentoFollowUp>>,
    appNotes: MutableState<List<AppNote>>,
    trabalhoId: MutableState<Long?>,
    context: Context
) {
    try {
        db.adicionarFollowUpOrcamento(orc, dataHora, notaFU.value, false)
        withContext(Dispatchers.Main) {
            showAddFollowUpDialog.value = false
            // Tab index 1 is selected so the user lands on that tab after saving.
            selectedDetailTab.value = 1
            reloadOrcamentoData(db, orcamentoId, orcamento, itens, eventos, followups, appNotes, trabalhoId)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // Falls back to a generic label when the exception has no message.
            Toast.makeText(context, e.message ?: "Erro", Toast.LENGTH_SHORT).show()
        }
    }
}
