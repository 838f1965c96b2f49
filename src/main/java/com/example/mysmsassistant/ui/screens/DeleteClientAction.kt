/*
 * Deletes a client row: removes it from the database on the IO dispatcher, then drops it from
 * clientData and shows a toast back in the launching scope.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DeleteClientAction(
    private val row: Map<String, String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val dbHelper: DatabaseHelper,
    private val clientData: MutableState<List<Map<String, String>>>
) : () -> Unit {
    override fun invoke() {
        // Rows with a missing or non-numeric id are ignored.
        val id = row["id"]?.toIntOrNull() ?: return
        scope.launch {
            withContext(Dispatchers.IO) { dbHelper.deleteClientById(id) }
            val current = clientData.value
            // Filters by the id's string form, removing every row with that id from the in-memory
            // list.
            clientData.value = current.filter { it["id"] != id.toString() }
            Toast.makeText(context, context.getString(R.string.vcs_contact_removed), Toast.LENGTH_SHORT).show()
        }
    }
}
