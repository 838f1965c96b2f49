/*
 * Dismisses the note dialog. It hides the dialog, empties the typed text and drops the note being
 * edited, so a later save adds a new note rather than updating one.
 */
package com.example.mysmsassistant.ui.screens

internal class CloseNoteDialog(private val showNoteDialog: androidx.compose.runtime.MutableState<Boolean>, private val noteText: androidx.compose.runtime.MutableState<String>, private val editingNote: androidx.compose.runtime.MutableState<com.example.mysmsassistant.models.ContactNote?>) : Function0<Unit> {
    override fun invoke() {
        setShowNoteDialog(showNoteDialog, false)
        setNoteText(noteText, "")
        setEditingNote(editingNote, null)
    }
}
