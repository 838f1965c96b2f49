/*
 * Renders a form inside a lazy list item for building a list with a title and checkable items,
 * then saves it as a note list. All state lives in the MutableState holders passed to the
 * constructor, so every edit here recomposes any reader of those holders. Items are kept only in
 * tempItems until Save. Save writes the list and its items to the database, then resets every
 * holder, including the entity-link fields, and shows a toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Implements a composable function type taking a LazyItemScope, so an instance can be passed where
 * a list item's content lambda is expected.
 */
private class CreateNoteTabItem(
    private val title: MutableState<String>,
    private val newListItem: MutableState<String>,
    private val tempItems: MutableState<List<TempListItem>>,
    private val context: Context,
    private val db: DatabaseHelper,
    private val entityType: MutableState<String>,
    private val selectedEntity: MutableState<EntityChoice?>,
    private val entityQuery: MutableState<String>,
    private val entityResults: MutableState<List<EntityChoice>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) {
        SectionCard(title = "List") {
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Title (optional)") },
                singleLine = true
            )
            Spacer(Modifier.height(10.dp))

            OutlinedTextField(
                value = newListItem.value,
                onValueChange = { newListItem.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("New item") },
                singleLine = true
            )

            Spacer(Modifier.height(8.dp))
            // Blank or whitespace-only input is ignored and left in the field. Otherwise the
            // trimmed text is appended and the field is cleared.
            OutlinedButton(
                onClick = {
                    val t = newListItem.value.trim()
                    if (t.isNotBlank()) {
                        // The new item's id is the current time in milliseconds. A new list is
                        // assigned rather than the old one mutated, so the state holder registers
                        // the change.
                        tempItems.value = tempItems.value + TempListItem(System.currentTimeMillis(), t)
                        newListItem.value = ""
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Icon(Icons.Default.Add, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("Add item") }

            if (tempItems.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // Each row's callbacks capture its index at composition time. After a removal, the
                // rows recompose with shifted indices.
                tempItems.value.forEachIndexed { idx, it ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = it.checked,
                            onCheckedChange = { checked ->
                                tempItems.value = tempItems.value.toMutableList().also { l -> l[idx] = l[idx].copy(checked = checked) }
                            }
                        )
                        Text(it.text, modifier = Modifier.weight(1f))
                        IconButton(
                            onClick = {
                                tempItems.value = tempItems.value.toMutableList().also { l -> l.removeAt(idx) }
                            }
                        ) { Icon(Icons.Default.Delete, contentDescription = "Remove") }
                    }
                    HorizontalDivider()
                }
            }

            Spacer(Modifier.height(12.dp))
            // Saving clears the title, the new-item text and the temporary items, and sets
            // entityType to "NONE". It also clears the selected entity, the query and the results.
            // A second tap therefore saves an empty list titled "List".
            Button(
                onClick = {
                    val noteText = title.value.trim().ifBlank { "List" }
                    val type = entityType.value
                    val entity = selectedEntity.value
                    // The link is written only when an entity is selected. Otherwise the list
                    // has no link, whatever entityType holds.
                    val listId = if (entity != null) db.createNoteList(noteText, type, entity.entityKey) else db.createNoteList(noteText)
                    tempItems.value.forEach {
                        // Items are inserted in their displayed order. The returned id is what the
                        // checked flag is written against.
                        val itemId = db.addItemToNoteList(listId, it.text)
                        // The checked state is applied as a separate call after insertion.
                        // Unchecked items get no second call.
                        if (it.checked) db.setNoteListItemChecked(itemId, true)
                    }

                    title.value = ""
                    newListItem.value = ""
                    tempItems.value = emptyList()
                    entityType.value = "NONE"
                    selectedEntity.value = null
                    entityQuery.value = ""
                    entityResults.value = emptyList()

                    Toast.makeText(context, "List saved to Notes", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Save") }
            )
        }
    }
}
