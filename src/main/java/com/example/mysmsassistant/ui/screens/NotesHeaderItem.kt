/*
 * Draws the notes section header in a lazy list item, with a note count on the left and an add
 * button on the right. The button resets the shared editing state to an empty note and opens the
 * dialog. It touches the same three states that EditNoteClick fills for an existing note.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ContactNote

@Composable
fun LazyItemScope.NotesHeaderItem(
    editingNote: MutableState<ContactNote?>,
    noteText: MutableState<String>,
    showNoteDialog: MutableState<Boolean>,
    notas: MutableState<List<ContactNote>>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The string resource receives the current list size as a format argument, so the count
        // follows notas on each recomposition.
        Text(
            text = stringResource(R.string.notes_section, notas.value.size),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Clearing editingNote and noteText before opening keeps a previous edit's note and text
        // out of the dialog.
        FilledTonalButton(
            onClick = {
                editingNote.value = null
                noteText.value = ""
                showNoteDialog.value = true
            },
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(stringResource(R.string.action_add_note))
        }
    }
}
