/*
 * Deletes the list held in deleteListId, clears that id, reloads all rows from the database and
 * shows a toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

private class CreatedNotesDeleteListAction(
    private val db: DatabaseHelper,
    private val context: Context,
    private val deleteListId: MutableState<Long?>,
    private val rows: MutableState<List<CreatedNoteRow>>
) : () -> Unit {
    override fun invoke() {
        // This assumes a list id is set. If it is null, the call throws before deleting anything
        // or reloading.
        db.deleteNoteList(deleteListId.value!!)
        deleteListId.value = null
        rows.value = loadRows(db)
        Toast.makeText(context, "List deleted", Toast.LENGTH_SHORT).show()
    }
}
