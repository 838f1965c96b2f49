package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Only the newest 500 entries, at most, are loaded into the state.
 */
suspend fun loadClientLog(db: DatabaseHelper, clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>) {
    setClientLog(clientLog, db.getClientLog(limit = 500))
}
