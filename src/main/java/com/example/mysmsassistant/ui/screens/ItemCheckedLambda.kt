/*
 * Writes a checkbox change for one note list item to the database, then reloads that list's items
 * so the shared state reflects the saved value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

internal class ItemCheckedLambda(
    private val db: DatabaseHelper,
    private val item: AppNoteListItem,
    private val list: AppNoteList,
    private val itemsState: MutableState<List<AppNoteListItem>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        db.setNoteListItemChecked(item.id, checked)
        itemsState.value = db.getNoteListItems(list.id)
    }
}
