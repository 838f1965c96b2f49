/*
 * Deletes the note held in deleteNoteId, clears that id, reloads all rows from the database and
 * shows a toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

private class CreatedNotesDeleteNoteAction(
    private val db: DatabaseHelper,
    private val context: Context,
    private val deleteNoteId: MutableState<Long?>,
    private val rows: MutableState<List<CreatedNoteRow>>
) : () -> Unit {
    override fun invoke() {
        // This assumes a note id is set. If it is null, the call throws before deleting anything
        // or reloading.
        db.deleteAppNote(deleteNoteId.value!!)
        deleteNoteId.value = null
        rows.value = loadRows(db)
        Toast.makeText(context, "Note deleted", Toast.LENGTH_SHORT).show()
    }
}
