/*
 * Deletes the columns chosen in the deletion dialog, then closes the dialog, empties the selection
 * and reloads the screen. The delete runs on the IO dispatcher. The toast, the state resets and
 * the loadData call follow in the launching scope once it returns.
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

internal class DeleteSelectedColumnsAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val dbHelper: DatabaseHelper,
    private val selectedColumnsToDel: MutableState<Set<String>>,
    private val showDelColumnsDialog: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val columnNames: MutableState<List<String>>,
    private val clientData: MutableState<List<Map<String, String>>>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val smsStats: MutableState<Map<String, Pair<Int, String>>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            withContext(Dispatchers.IO) {
                // toList takes a snapshot of the names selected when the delete runs.
                dbHelper.apagarColunas(selectedColumnsToDel.value.toList())
            }
            // The count is read before the selection is emptied two lines below. Reading it
            // afterwards would always show zero. For example, three checked columns show 3.
            Toast.makeText(context, context.getString(R.string.vcs_columns_removed, selectedColumnsToDel.value.size), Toast.LENGTH_SHORT).show()
            showDelColumnsDialog.value = false
            selectedColumnsToDel.value = emptySet()
            loadData(dbHelper, scope, context, loading, columnNames, clientData, allStatuses, smsStats)
        }
    }
}
