/*
 * Adds a new status when invoked as a click handler. It reads the label and color from Compose
 * state, saves them through the database on the IO dispatcher, resets both fields, and then
 * reloads all statuses into state. The reload runs in the same coroutine, so the list is read only
 * after the insert completes.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Classe reutilizável para adicionar novo estado
 */
class AddStatusClick(
    private val scope: CoroutineScope,
    private val newStatusLabelState: MutableState<String>,
    private val db: DatabaseHelper,
    private val newStatusColorState: MutableState<String>,
    private val statusesState: MutableState<List<ContactStatus>>
) : () -> Unit {
    override fun invoke() {
        val trimmedLabel = getNewStatusLabel(newStatusLabelState).trim()
        // A label that is blank after trimming returns here, before any coroutine starts, so
        // nothing is saved.
        if (trimmedLabel.isBlank()) return

        scope.launch {
            withContext(Dispatchers.IO) {
                // A blank color falls back to the same default that the field is reset to below.
                val color = getNewStatusColor(newStatusColorState).ifBlank { "#1E88E5" }
                db.addStatus(trimmedLabel, color)
            }
            // Limpar campos após adicionar
            setNewStatusLabel(newStatusLabelState, "")
            setNewStatusColor(newStatusColorState, "#1E88E5")

            // Recarregar estados
            val loaded = withContext(Dispatchers.IO) {
                db.getAllStatuses()
            }
            setStatuses(statusesState, loaded)
        }
    }
}
