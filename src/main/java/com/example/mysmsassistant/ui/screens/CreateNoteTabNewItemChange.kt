/*
 * Returns a handler that stores each edit of the new item text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun CreateNoteTabNewItemChange(newListItem: MutableState<String>): (String) -> Unit = {
    writeNewListItem(newListItem, it)
}
