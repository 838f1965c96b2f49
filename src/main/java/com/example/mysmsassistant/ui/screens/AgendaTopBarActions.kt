/*
 * Supplies the two icon buttons in the Agenda top bar's action row. It holds the shared screen
 * state so the buttons can act on it. Settings gets a click handler built from showManageDialog.
 * Refresh passes the loading flag, database, week start, event list and days-with-events set to
 * ReloadWeekAction.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * Ações da topbar da Agenda.
 *
 * Dois ícones: Gerir padrões e Atualizar.
 */
class AgendaTopBarActions(
    private val showManageDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val db: DatabaseHelper,
    private val weekStart: MutableState<LocalDate>,
    private val events: MutableState<List<AgendaEvent>>,
    private val daysWithEvents: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) = with(rowScope) {
        // remember, keyed on showManageDialog, keeps the same handler object across recompositions
        // until a different state object is passed in.
        IconButton(onClick = remember(showManageDialog) { ShowManageStatusesAction(showManageDialog) }) {
            Icon(Icons.Default.Settings, "Gerir padrões")
        }

        // Unlike the settings handler, this handler is built anew on every recomposition.
        IconButton(onClick = ReloadWeekAction(
            scope, loading, db, weekStart, events, daysWithEvents)) {
            Icon(Icons.Default.Refresh, "Atualizar")
        }
    }
}
