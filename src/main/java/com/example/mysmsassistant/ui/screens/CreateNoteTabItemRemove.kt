/*
 * Returns a handler that stores a copy of the draft items minus the one at index.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun CreateNoteTabItemRemove(tempItems: MutableState<List<TempListItem>>, index: Int): () -> Unit = {
    writeTempItems(tempItems, readTempItems(tempItems).toMutableList().apply { removeAt(index) })
}
