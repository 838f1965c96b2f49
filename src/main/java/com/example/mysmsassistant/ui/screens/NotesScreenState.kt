/*
 * Wraps single reads and writes of Compose MutableState holders in plain functions, and adds a
 * shared muted line for empty lists. Every setter assigns .value, so composables that read that
 * holder during composition are recomposed. None of these functions keeps state of its own:
 * callers create and own the holders.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Reads and writes of the notes screen's form state, as its pieces call them.
internal fun notesScreenTab(tab: MutableState<Int>) = tab.value
/**
 * The tab index is stored as given; no range check is made here.
 */
internal fun setNotesScreenTab(tab: MutableState<Int>, value: Int) { tab.value = value }
internal fun readTitle(title: MutableState<String>) = title.value
internal fun writeTitle(title: MutableState<String>, value: String) { title.value = value }
internal fun readNoteText(noteText: MutableState<String>) = noteText.value
internal fun writeNoteText(noteText: MutableState<String>, value: String) { noteText.value = value }
internal fun readNewListItem(newListItem: MutableState<String>) = newListItem.value
internal fun writeNewListItem(newListItem: MutableState<String>, value: String) { newListItem.value = value }
internal fun readTempItems(tempItems: MutableState<List<TempListItem>>) = tempItems.value
/**
 * The list is swapped as a whole, so an add or a remove means passing a new list.
 */
internal fun writeTempItems(tempItems: MutableState<List<TempListItem>>, value: List<TempListItem>) { tempItems.value = value }
internal fun readEntityType(entityType: MutableState<String>) = entityType.value
internal fun readSelectedEntity(selectedEntity: MutableState<EntityChoice?>) = selectedEntity.value
internal fun writeSelectedEntity(selectedEntity: MutableState<EntityChoice?>, value: EntityChoice?) { selectedEntity.value = value }
internal fun writeEntityQuery(entityQuery: MutableState<String>, value: String) { entityQuery.value = value }
internal fun writeEntityResults(entityResults: MutableState<List<EntityChoice>>, value: List<EntityChoice>) { entityResults.value = value }

/** The line shown where a list has nothing to show yet. */
@Composable
internal fun EmptyState(text: String) {
    // The outline color keeps the line muted against real content.
    Text(text, modifier = Modifier.padding(12.dp), color = MaterialTheme.colorScheme.outline)
}
