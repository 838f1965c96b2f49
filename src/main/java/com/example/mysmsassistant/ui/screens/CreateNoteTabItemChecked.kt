/*
 * Returns a handler that replaces the item at index with a copy holding the new checked value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun CreateNoteTabItemChecked(tempItems: MutableState<List<TempListItem>>, index: Int): (Boolean) -> Unit = {
    writeTempItems(tempItems, readTempItems(tempItems).toMutableList().apply { this[index]=this[index].copy(checked=it) })
}
