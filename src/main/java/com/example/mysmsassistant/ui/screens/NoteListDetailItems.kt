/*
 * Emits the lazy-list content for one note list: a row per entry in the items state, then an input
 * row bound to newItem, then an add button, with rows and button sharing db, noteList and the
 * items state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

private class NoteListDetailItems(
    private val items: MutableState<List<AppNoteListItem>>,
    private val db: DatabaseHelper,
    private val noteList: AppNoteList,
    private val newItem: MutableState<String>,
    private val context: Context,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val list = items.value
        val function = NoContentType
        // All rows come from one read of items.value; the null key lets the list key each row by
        // its position.
        scope.items(list.size, null, ItemContentTypeAt(function, list)) { index ->
            ItemRowContent(list, db, noteList, items)(this, index)
        }
        scope.item {
            NewItemFieldItem(newItem)(this)
        }
        scope.item {
            AddItemButtonItem(db, noteList, context, newItem, items)(this)
        }
    }
}
