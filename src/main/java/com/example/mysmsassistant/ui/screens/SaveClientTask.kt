/*
 * Runs one client save from start to end. The database work runs on the IO dispatcher, followed by
 * a short success toast, a "client_updated" flag for the previous screen and a pop back. Any
 * exception skips every later step and shows its message, or a generic error, as a long toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavController

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveClientTask(
    private val context: Context,
    private val navController: NavController,
    private val updatedValues: SnapshotStateMap<String, String>,
    private val db: DatabaseHelper,
    private val clientId: String,
    private val clientData: SnapshotStateMap<String, String>,
    private val selectedStatusId: MutableState<Long?>
) {
    suspend fun run() {
        try {
            // Suspends until save() returns, so the toast and navigation below resume on the
            // caller's dispatcher only after the write is done.
            withContext(Dispatchers.IO) {
                SaveClientWork(
                    updatedValues,
                    db,
                    clientId,
                    clientData,
                    selectedStatusId
                ).save()
            }

            Toast.makeText(context, context.getString(R.string.ec_save_client_toast), Toast.LENGTH_SHORT)
                .show()

            // The flag is set before popping so the screen underneath can find it. With no
            // previous entry, the flag is skipped but the pop still happens.
            navController.previousBackStackEntry
                ?.savedStateHandle
                ?.set("client_updated", true)

            navController.popBackStack()
        } catch (e: Exception) {
            Toast.makeText(
                context,
                e.message ?: context.getString(R.string.error_generic),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
