/*
 * Deletes one budget follow-up and then refreshes all the budget screen state from the database.
 * The object is used as a plain no-argument callback. Each call starts a coroutine in the given
 * scope that runs the delete on the IO dispatcher. Only after the delete returns does it pass the
 * budget id and the six states to reloadOrcamentoData on the main dispatcher.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The follow-up is fixed when the object is built, so a callback made for one row always deletes
 * that row's id.
 */
internal class OrcamentoFollowUpDelete(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val followup: OrcamentoFollowUp,
    private val orcamentoId: Long,
    private val orcamentoState: MutableState<Orcamento?>,
    private val itensState: MutableState<List<OrcamentoItem>>,
    private val eventosState: MutableState<List<OrcamentoEvento>>,
    private val followupsState: MutableState<List<OrcamentoFollowUp>>,
    private val appNotesState: MutableState<List<AppNote>>,
    private val trabalhoIdState: MutableState<Long?>,
) : () -> Unit {

    /**
     * Returns at once. The work finishes later inside the scope and stops if that scope is
     * cancelled.
     */
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            db.eliminarFollowUpOrcamento(followup.id)
            withContext(Dispatchers.Main) {
                // This runs on Main because it is handed Compose state holders. It comes after the
                // delete in the same coroutine, so the reload happens once the row is removed.
                reloadOrcamentoData(
                    db,
                    orcamentoId,
                    orcamentoState,
                    itensState,
                    eventosState,
                    followupsState,
                    appNotesState,
                    trabalhoIdState
                )
            }
        }
    }
}
