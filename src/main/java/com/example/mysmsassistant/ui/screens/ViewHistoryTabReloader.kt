/*
 * Acts as a no-argument callback that reloads the selected history tab by passing its shared state
 * holders to loadCampanhas or loadClientLog. It reads selectedTab.value on each call rather than
 * at construction, so a single instance keeps working after the user switches tabs.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper

// Reloads the data of the currently selected tab (0 = campaigns, otherwise client log).
internal class ViewHistoryTabReloader(
    private val selectedTab: MutableState<Int>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loadingCamp: MutableState<Boolean>,
    private val db: DatabaseHelper,
    private val campanhas: MutableState<List<CampaignStats>>,
    private val totalSmsHoje: MutableState<Int>,
    private val totalSmsMes: MutableState<Int>,
    private val totalSmsGeral: MutableState<Int>,
    private val loadingLog: MutableState<Boolean>,
    private val clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>,
) : Function0<Unit> {
    override fun invoke() {
        // Only tab 0 loads campaigns; 1 and any other value load the client log.
        if (selectedTab.value == 0)
            loadCampanhas(scope, loadingCamp, db, campanhas, totalSmsHoje, totalSmsMes, totalSmsGeral)
        else
            loadClientLog(scope, loadingLog, db, clientLog)
    }
}
