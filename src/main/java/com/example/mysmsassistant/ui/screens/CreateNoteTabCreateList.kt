/*
 * Builds the click handler that stores the draft checklist as a note list. The checks run in order
 * and only the first failure shows a toast: a title, at least one item, then an entity unless the
 * type is general. An exception anywhere is logged and shown in a long toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

private fun CreateNoteTabCreateList(context: Context, db: DatabaseHelper, title: MutableState<String>, tempItems: MutableState<List<TempListItem>>, entityType: MutableState<String>, selectedEntity: MutableState<EntityChoice?>, newListItem: MutableState<String>, entityQuery: MutableState<String>, entityResults: MutableState<List<EntityChoice>>): () -> Unit {
    return {
        try {
            when {
                readTitle(title).isBlank() -> Toast.makeText(context,"Insert a title",Toast.LENGTH_SHORT).show()
                readTempItems(tempItems).isEmpty() -> Toast.makeText(context,"Add at least one item",Toast.LENGTH_SHORT).show()
                readEntityType(entityType)!="general" && readSelectedEntity(selectedEntity)==null -> Toast.makeText(context,"Choose an entity",Toast.LENGTH_SHORT).show()
                else -> {
                    val id = db.createNoteList(readTitle(title), readEntityType(entityType), readSelectedEntity(selectedEntity)?.entityKey ?: "")
                    // Only a positive id counts as success; otherwise no items are added and the
                    // draft is left as it was.
                    if (id>0L) {
                        // Only each item's text is stored; its checked flag is not passed to the
                        // database.
                        readTempItems(tempItems).forEach { db.addItemToNoteList(id, it.text) }
                        // The entity type stays, and the chosen entity is kept for general lists
                        // but cleared for other types, so the next list must pick one again.
                        writeTitle(title, ""); writeNewListItem(newListItem, ""); writeTempItems(tempItems, emptyList()); writeEntityQuery(entityQuery, ""); writeEntityResults(entityResults, emptyList()); if (readEntityType(entityType)!="general") writeSelectedEntity(selectedEntity, null)
                        Toast.makeText(context,"List created",Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(context,"Error creating list",Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) { Log.e("NotesScreen","Create list failed",e); Toast.makeText(context,"Error creating list: ${e.message}",Toast.LENGTH_LONG).show() }
    }
}
