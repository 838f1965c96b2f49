/*
 * Click handler that loads an existing note into the shared editing state and opens the note
 * dialog. It sets the note and its text before showing the dialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ContactNote

private class EditNoteClick(
    private val nota: ContactNote,
    private val editingNote: MutableState<ContactNote?>,
    private val noteText: MutableState<String>,
    private val showNoteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingNote.value = nota
        noteText.value = nota.note
        showNoteDialog.value = true
    }
}
