/*
 * Deletes one note list item, then reloads the list's items into the shared state so the removed
 * row disappears.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

internal class ItemDeleteLambda(
    private val db: DatabaseHelper,
    private val item: AppNoteListItem,
    private val list: AppNoteList,
    private val itemsState: MutableState<List<AppNoteListItem>>
) : () -> Unit {
    override fun invoke() {
        // Deleting first keeps the removed item out of the reload.
        db.deleteNoteListItem(item.id)
        itemsState.value = db.getNoteListItems(list.id)
    }
}
