/*
 * Returns a handler that stores each edit of the title.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun CreateNoteTabTitleChange(title: MutableState<String>): (String) -> Unit = {
    writeTitle(title, it)
}
