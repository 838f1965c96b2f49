/*
 * Handles a click that saves the typed text as a new item of a note list, then reloads the list
 * and clears the input.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

internal class AddItemLambda(
    private val db: DatabaseHelper,
    private val list: AppNoteList,
    private val context: Context,
    private val newItemState: MutableState<String>,
    private val itemsState: MutableState<List<AppNoteListItem>>
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input does nothing: no save, no reload, no toast.
        if (newItemState.value.isNotBlank()) {
            db.addItemToNoteList(list.id, newItemState.value)
            // Reloads from the database rather than appending locally.
            itemsState.value = db.getNoteListItems(list.id)
            newItemState.value = ""
            Toast.makeText(context, "Item added", Toast.LENGTH_SHORT).show()
        }
    }
}
