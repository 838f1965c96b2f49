/*
 * Returns a handler that appends non-blank typed text as an unchecked item, with the current time
 * in milliseconds first, then clears the input.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun CreateNoteTabAddItem(newListItem: MutableState<String>, tempItems: MutableState<List<TempListItem>>): () -> Unit = {
    if (readNewListItem(newListItem).isNotBlank()) { writeTempItems(tempItems, readTempItems(tempItems)+TempListItem(System.currentTimeMillis(), readNewListItem(newListItem), false)); writeNewListItem(newListItem, "") }
}
