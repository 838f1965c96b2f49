/*
 * Text-change callback that stores each new string, untrimmed, into the shared noteText state.
 */
package com.example.mysmsassistant.ui.screens

internal class NoteTextChange(private val noteText: androidx.compose.runtime.MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        setNoteText(noteText, text)
    }
}
