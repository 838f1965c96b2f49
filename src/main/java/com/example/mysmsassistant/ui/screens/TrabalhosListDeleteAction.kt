/*
 * Deletes the selected trabalho, closes the confirmation dialog and refreshes the list state from
 * the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Trabalho

// TrabalhosListDeleteAction
// Apaga trabalho e recarrega lista local.
internal class TrabalhosListDeleteAction(
    private val db: DatabaseHelper,
    private val id: Long,
    private val showDeleteDialog: MutableState<Long?>,
    private val trabalhos: MutableState<List<Trabalho>>,
) : () -> Unit {
    override fun invoke() {
        // The row is deleted before the reload, so the refreshed list no longer contains it.
        db.deletarTrabalho(id)
        setShowDeleteDialog(showDeleteDialog, null)
        reloadTrabalhos(db, trabalhos)
    }
}
