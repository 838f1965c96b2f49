/*
 * Returns a callback that writes each string it receives into noteText.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

fun NoteTextSetter(
    noteText: MutableState<String>,
) : (String) -> Unit = {
    noteText.value = it
}
