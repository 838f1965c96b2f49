/*
 * Deletes one budget by id, then closes the confirmation dialog by clearing the pending id, then
 * reloads the summaries from the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.OrcamentoResumo

internal class DeleteOrcamentoAction(private val db: DatabaseHelper, private val id: Long, private val showDeleteDialog: MutableState<Long?>, private val orcamentos: MutableState<List<OrcamentoResumo>>) : Function0<Unit> {
    override fun invoke() {
        db.deletarOrcamento(id)
        showDeleteDialog.value = null
        // Reloading after the delete keeps the list in step with what is actually stored.
        orcamentos.value = db.getOrcamentosResumidos()
    }
}
