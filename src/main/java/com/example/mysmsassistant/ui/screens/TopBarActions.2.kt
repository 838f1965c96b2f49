/*
 * Adds a refresh button to a top bar row that reloads whichever tab is selected. Tab 0 reloads the
 * campaign list and the three SMS totals through loadCampanhas; any other tab reloads the client
 * log. Each branch launches a coroutine on the given scope, raises its own loading flag, runs the
 * database work on the IO dispatcher and lowers the flag after the results are stored.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acao da barra de topo: recarrega os dados do separador selecionado.
 */
@Composable
internal fun RowScope.HistoryActions(
    selectedTab: MutableState<Int>,
    scope: CoroutineScope,
    loadingCamp: MutableState<Boolean>,
    db: DatabaseHelper,
    campanhas: MutableState<List<CampaignStats>>,
    totalSmsHoje: MutableState<Int>,
    totalSmsMes: MutableState<Int>,
    totalSmsGeral: MutableState<Int>,
    loadingLog: MutableState<Boolean>,
    clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>
) {
    IconButton(
        onClick = {
            when (selectedTab.value) {
                0 -> {
                    scope.launch {
                        loadingCamp.value = true
                        // The campaigns and the three totals are read on the IO dispatcher, so the
                        // loading flag stays true until all four are assigned.
                        withContext(Dispatchers.IO) { loadCampanhas(db, campanhas, totalSmsHoje, totalSmsMes, totalSmsGeral) }
                        loadingCamp.value = false
                    }
                }
                else -> {
                    scope.launch {
                        loadingLog.value = true
                        // The log is assigned after withContext returns, back on the scope's
                        // dispatcher, before the flag is cleared.
                        clientLog.value = withContext(Dispatchers.IO) { db.getClientLog() }
                        loadingLog.value = false
                    }
                }
            }
        }
    ) {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = "Estado"
        )
    }
}
