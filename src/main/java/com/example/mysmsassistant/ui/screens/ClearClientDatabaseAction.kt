/*
 * Wipes the client database in a coroutine, then resets the confirmation dialog and reloads the
 * screen. The database call runs on the IO dispatcher. The toast, the state resets and the
 * loadData call follow in the launching scope, after that call returns. loadData receives the
 * loading flag, columns, rows, statuses and SMS stats.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ClearClientDatabaseAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val dbHelper: DatabaseHelper,
    private val showClearDbDialog: MutableState<Boolean>,
    private val confirmText: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val columnNames: MutableState<List<String>>,
    private val clientData: MutableState<List<Map<String, String>>>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val smsStats: MutableState<Map<String, Pair<Int, String>>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The coroutine waits here until the wipe finishes, so the toast and the reload come
            // only after it. If the wipe throws, none of the later steps run.
            withContext(Dispatchers.IO) {
                dbHelper.apagarBaseDeDadosClientes()
            }
            Toast.makeText(context, context.getString(R.string.vcs_database_cleared), Toast.LENGTH_SHORT).show()
            showClearDbDialog.value = false
            confirmText.value = ""
            loadData(dbHelper, scope, context, loading, columnNames, clientData, allStatuses, smsStats)
        }
    }
}
