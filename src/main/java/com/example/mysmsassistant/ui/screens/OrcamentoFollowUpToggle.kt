/*
 * Sets the done flag of one budget follow-up and then reloads the budget screen state. It works
 * like the delete callback but takes a Boolean. Each call launches a coroutine in the given scope
 * and writes the flag on the IO dispatcher. Once that write returns, it passes the budget id and
 * the six states to reloadOrcamentoData on the main dispatcher.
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
 * The follow-up captured at construction decides which row every call of this callback changes.
 */
internal class OrcamentoFollowUpToggle(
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
) : (Boolean) -> Unit {

    /**
     * The argument is the new value, not a flip: invoke(true) on a follow-up that is already done
     * writes true again, and invoke(false) clears it.
     */
    override fun invoke(feito: Boolean) {
        scope.launch(Dispatchers.IO) {
            // The flag is written before the reload starts, so the refreshed follow-up list
            // reflects this call.
            db.marcarFollowUpOrcamentoFeito(followup.id, feito)
            withContext(Dispatchers.Main) {
                // This runs on Main because it receives the Compose state holders.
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
