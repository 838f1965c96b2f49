/*
 * Lays out the note form inside a column: a single-line optional title, a note field of at least
 * six lines, and a button that saves the note. Each field shows its MutableState through read
 * helpers and writes every edit back, so the caller's shared state is the only copy of the text.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.DatabaseHelper

@Composable
internal fun ColumnScope.CreateNoteTabContent(title: MutableState<String>, noteText: MutableState<String>, context: Context, db: DatabaseHelper, entityType: MutableState<String>, selectedEntity: MutableState<EntityChoice?>, entityQuery: MutableState<String>, entityResults: MutableState<List<EntityChoice>>) {
    OutlinedTextField(value=readTitle(title), onValueChange={writeTitle(title, it)}, modifier=Modifier.fillMaxWidth(), label={Text("Title (optional)")}, singleLine = true)
    Spacer(Modifier.height(10.dp))
    OutlinedTextField(value=readNoteText(noteText), onValueChange={writeNoteText(noteText, it)}, modifier=Modifier.fillMaxWidth(), label={Text("Note")}, minLines = 6)
    Spacer(Modifier.height(12.dp))
    // The save handler is rebuilt on each recomposition from the same states; it checks the note
    // and entity choice, stores the note, then clears the form.
    Button(onClick=CreateNoteTabSaveNote(context, db, noteText, entityType, selectedEntity, title, entityQuery, entityResults), modifier=Modifier.fillMaxWidth()) { Text("Create Note") }
}
