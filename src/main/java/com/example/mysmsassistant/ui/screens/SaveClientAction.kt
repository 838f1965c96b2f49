/*
 * Turns a save click into a coroutine. Each call launches a new SaveClientTask on the given scope
 * and runs it there, so the caller returns at once. Every constructor value is passed through
 * unchanged, and any exception from the save is caught inside the task.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavController

import com.example.mysmsassistant.basededados.DatabaseHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveClientAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val navController: NavController,
    private val updatedValues: SnapshotStateMap<String, String>,
    private val db: DatabaseHelper,
    private val clientId: String,
    private val clientData: SnapshotStateMap<String, String>,
    private val selectedStatusId: MutableState<Long?>
) : () -> Unit {
    /**
     * Two clicks launch two independent saves, and nothing here stops repeats.
     */
    override fun invoke() {
        scope.launch {
            SaveClientTask(
                context,
                navController,
                updatedValues,
                db,
                clientId,
                clientData,
                selectedStatusId
            ).run()
        }
    }
}
