/*
 * Saves a new contact status on the IO dispatcher, then resets the entry form and reloads every
 * status so the caller's list includes the new one.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("FunctionName")
internal suspend fun addNewStatus(
    dbHelper: DatabaseHelper,
    label: String,
    newStatusLabel: MutableState<String>,
    newStatusColor: MutableState<String>,
    allStatuses: MutableState<List<ContactStatus>>,
) {
    // Falls back to the default colour when none was entered
    withContext(Dispatchers.IO) {
        dbHelper.addStatus(
            label, newStatusColor.value.ifBlank { "#1E88E5" })
    }
    newStatusLabel.value = ""
    newStatusColor.value = "#1E88E5"
    // The reload starts only after the insert's withContext has returned, so the fetched list
    // already contains the new row.
    allStatuses.value = withContext(Dispatchers.IO) {
        dbHelper.getAllStatuses()
    }
}
