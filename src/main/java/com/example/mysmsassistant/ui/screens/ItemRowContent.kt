/*
 * Draws one row of a note list: a checkbox, the item text and a delete button, followed by a
 * divider. The checkbox and the button each write to the database through their handler and then
 * reload the shared items state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem

class ItemRowContent(
    private val items: List<AppNoteListItem>,
    private val db: DatabaseHelper,
    private val list: AppNoteList,
    private val itemsState: MutableState<List<AppNoteListItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) = with(scope) {
        // Reads from the list captured at construction, and an index outside it throws.
        val item: AppNoteListItem = items.get(i)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = item.checked,
                onCheckedChange = ItemCheckedLambda(db, item, list, itemsState)
            )
            Text(
                text = item.text,
                modifier = Modifier.weight(1.0f)
            )
            IconButton(
                onClick = ItemDeleteLambda(db, item, list, itemsState),
                content = ComposableSingletonsNotesScreenKt.removeItemIcon
            )
        }
        // Sits outside the Row, so it spans under the whole row.
        HorizontalDivider()
    }
}
