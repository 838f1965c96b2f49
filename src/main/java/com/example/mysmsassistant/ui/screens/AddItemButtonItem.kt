/*
 * Renders a full-width button inside a lazy list item that adds the typed text as a new item of
 * the given note list.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

internal class AddItemButtonItem(
    private val db: DatabaseHelper,
    private val list: AppNoteList,
    private val context: Context,
    private val newItemState: MutableState<String>,
    private val itemsState: MutableState<List<AppNoteListItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        Button(
            onClick = AddItemLambda(db, list, context, newItemState, itemsState),
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsNotesScreenKt.addButtonLabel
        )
    }
}
