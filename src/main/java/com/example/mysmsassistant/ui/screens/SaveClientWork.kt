/*
 * Saves one client's edits and then its status. Edited columns become an update on the clientes
 * row matched by id. The status is then set against a phone number, with the edited number
 * preferred.
 */
package com.example.mysmsassistant.ui.screens

import android.content.ContentValues

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.mysmsassistant.basededados.DatabaseHelper

class SaveClientWork(
    private val updatedValues: SnapshotStateMap<String, String>,
    private val db: DatabaseHelper,
    private val clientId: String,
    private val clientData: SnapshotStateMap<String, String>,
    private val selectedStatusId: MutableState<Long?>
) {
    fun save() {
        val cv = ContentValues()
        // Columns in HIDDEN_COLS are left out of the update.
        updatedValues.forEach { (col, v) ->
            if (col !in HIDDEN_COLS) cv.put(col, v)
        }
        // An id with no row is a new client, added through the helper, which requires its phone.
        if (db.writableDatabase.update("clientes", cv, "id = ?", arrayOf(clientId)) == 0) db.insertOrUpdateClient(updatedValues)

        val oldPhone = clientData["phone_number"].orEmpty()
        val newPhone = updatedValues["phone_number"].orEmpty()
        // A blank edit falls back to the stored number, so a new value of " " and an old value of
        // "555" give "555".
        val phoneToUse = if (newPhone.isNotBlank()) newPhone else oldPhone
        db.setClientStatus(phoneToUse, selectedStatusId.value)
    }
}
