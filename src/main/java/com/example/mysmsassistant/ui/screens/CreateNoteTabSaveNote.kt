/*
 * Builds the click handler that saves a free-text note. It stops with a toast if the note is blank
 * or if a non-general type has no chosen entity. Otherwise it stores the note and clears the form.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

internal fun CreateNoteTabSaveNote(context: Context, db: DatabaseHelper, noteText: MutableState<String>, entityType: MutableState<String>, selectedEntity: MutableState<EntityChoice?>, title: MutableState<String>, entityQuery: MutableState<String>, entityResults: MutableState<List<EntityChoice>>): () -> Unit {
    return {
        if (readNoteText(noteText).isBlank()) {
            Toast.makeText(context,"Write a note first",Toast.LENGTH_SHORT).show()
        } else if (readEntityType(entityType)!="general" && readSelectedEntity(selectedEntity)==null) {
            Toast.makeText(context,"Choose an entity",Toast.LENGTH_SHORT).show()
        } else {
            // The title may be blank, and with no selected entity an empty key is passed.
            db.addAppNote(readEntityType(entityType), readSelectedEntity(selectedEntity)?.entityKey ?: "", readTitle(title), readNoteText(noteText))
            // The entity type stays as chosen; the selected entity is kept only for general notes.
            writeTitle(title, ""); writeNoteText(noteText, ""); writeEntityQuery(entityQuery, ""); writeEntityResults(entityResults, emptyList()); if (readEntityType(entityType)!="general") writeSelectedEntity(selectedEntity, null)
            Toast.makeText(context,"Note created",Toast.LENGTH_SHORT).show()
        }
    }
}
