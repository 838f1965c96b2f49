/*
 * Reacts to a stream of Boolean flags. On each true value it resets the "client_updated" entry in
 * the SavedStateHandle to false. It then passes the scope, loading flag, database helper, phone
 * and every profile state to reloadContactProfile. False values are ignored. The collector keeps
 * no state of its own. It only holds the MutableState objects it was given, which are shared with
 * whoever created it.
 */
package com.example.mysmsassistant.ui.screens

private class ClientUpdatedCollector(private val savedStateHandle: androidx.lifecycle.SavedStateHandle, private val scope: kotlinx.coroutines.CoroutineScope, private val loading: androidx.compose.runtime.MutableState<Boolean>, private val db: com.example.mysmsassistant.basededados.DatabaseHelper, private val phone: String, private val historico: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.EnvioCampanha>>, private val notas: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ContactNote>>, private val clientDbId: androidx.compose.runtime.MutableState<String>, private val extraFields: androidx.compose.runtime.MutableState<Map<String, String>>, private val agendaEvents: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.AgendaEvent>>, private val clientEmail: androidx.compose.runtime.MutableState<String>, private val clientLog: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.basededados.DatabaseHelper.ClientLogEntry>>, private val orcamentosDoCliente: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.Orcamento>>) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    /**
     * Runs once per value the flow sends. As a suspend function it runs in the collecting
     * coroutine, so values are handled one at a time in order.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Clear the flag so the reload only happens once per update
            savedStateHandle["client_updated"] = false
            reloadContactProfile(
                scope, loading, db, phone, historico, notas, clientDbId, extraFields,
                agendaEvents, clientEmail, clientLog, orcamentosDoCliente
            )
        }
    }
}
