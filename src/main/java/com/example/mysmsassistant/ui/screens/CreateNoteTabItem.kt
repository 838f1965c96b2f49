/*
 * Wraps the note form in a card titled Content so it can be used as one item of a lazy list. Every
 * state is passed through unchanged, so the form and its save handler work on the caller's state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

@Composable
private fun LazyItemScope.CreateNoteTabItem(title: MutableState<String>, noteText: MutableState<String>, context: Context, db: DatabaseHelper, entityType: MutableState<String>, selectedEntity: MutableState<EntityChoice?>, entityQuery: MutableState<String>, entityResults: MutableState<List<EntityChoice>>) {
    SectionCard("Content") {
        CreateNoteTabContent(title = title, noteText = noteText, context = context, db = db, entityType = entityType, selectedEntity = selectedEntity, entityQuery = entityQuery, entityResults = entityResults)
    }
}
