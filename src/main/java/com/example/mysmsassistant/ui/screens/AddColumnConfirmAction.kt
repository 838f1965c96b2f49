/*
 * Confirms adding a column: the typed name is normalized and checked, then the column is created
 * and the screen's shared state is reset and reloaded.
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

internal class AddColumnConfirmAction(
    private val newColumnName: MutableState<String>,
    private val columnNames: MutableState<List<String>>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val dbHelper: DatabaseHelper,
    private val showAddColumnDialog: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val clientData: MutableState<List<Map<String, String>>>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val smsStats: MutableState<Map<String, Pair<Int, String>>>
) : () -> Unit {
    override fun invoke() {
        val name = normalizeCol(readNewColumnName(newColumnName))
        // A name that normalizes to blank is ignored and the dialog stays open.
        if (name.isBlank()) return
        // The duplicate check uses the normalized name; on a match a toast is shown and nothing
        // else changes.
        if (name in readColumnNames(columnNames)) { Toast.makeText(context, context.getString(R.string.vcs_field_already_exists), Toast.LENGTH_SHORT).show(); return }
        // The database write runs on Dispatchers.IO, and the toast, dialog reset and loadData run
        // only after it returns, so the reload includes the new column.
        scope.launch { withContext(Dispatchers.IO) { dbHelper.addMissingColumn(name) }; Toast.makeText(context, context.getString(R.string.vcs_field_added, name), Toast.LENGTH_SHORT).show(); writeShowAddColumnDialog(showAddColumnDialog, false); writeNewColumnName(newColumnName, ""); loadData(dbHelper, scope, context, loading, columnNames, clientData, allStatuses, smsStats) }
    }
}
