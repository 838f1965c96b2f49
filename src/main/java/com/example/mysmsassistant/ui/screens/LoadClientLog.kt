/*
 * Loads the client log into Compose state, with a scope-based overload that raises loading, runs
 * the query on Dispatchers.IO and lowers loading afterwards.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The form ViewHistoryTabReloader calls: loads in scope, off the main thread, with loading up meanwhile.
 */
fun loadClientLog(scope: CoroutineScope, loading: MutableState<Boolean>, db: DatabaseHelper, clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>) {
    scope.launch {
        loading.value = true
        withContext(Dispatchers.IO) { loadClientLog(db, clientLog) }
        loading.value = false
    }
}

suspend fun loadClientLog(db: DatabaseHelper, clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>) {
    // Only the entries that getClientLog returns under the 500 limit are stored, and anything
    // beyond that limit never reaches the state.
    setClientLog(clientLog, db.getClientLog(limit = 500))
}
