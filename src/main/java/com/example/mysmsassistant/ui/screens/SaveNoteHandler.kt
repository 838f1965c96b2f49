/*
 * Saves the note typed in the dialog. It trims the text and ignores blank input. In a coroutine on
 * scope, it writes on the IO dispatcher, adding a note for phone when editingNote is null or
 * updating that note by id otherwise. Afterwards it closes the dialog, clears the text and the
 * edited note, and hands every profile state to reloadContactProfile.
 */
package com.example.mysmsassistant.ui.screens

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveNoteHandler(private val scope: kotlinx.coroutines.CoroutineScope, private val noteText: androidx.compose.runtime.MutableState<String>, private val db: com.example.mysmsassistant.basededados.DatabaseHelper, private val phone: String, private val editingNote: androidx.compose.runtime.MutableState<com.example.mysmsassistant.models.ContactNote?>, private val showNoteDialog: androidx.compose.runtime.MutableState<Boolean>, private val loading: androidx.compose.runtime.MutableState<Boolean>, private val historico: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.EnvioCampanha>>, private val notas: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ContactNote>>, private val clientDbId: androidx.compose.runtime.MutableState<String>, private val extraFields: androidx.compose.runtime.MutableState<Map<String, String>>, private val agendaEvents: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.AgendaEvent>>, private val clientEmail: androidx.compose.runtime.MutableState<String>, private val clientLog: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.basededados.DatabaseHelper.ClientLogEntry>>, private val orcamentosDoCliente: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.Orcamento>>) : Function0<Unit> {
    override fun invoke() {
        // Trimming here means "  hi  " is stored as "hi", and input of only spaces becomes empty
        // and is rejected on the next line.
        val text = getNoteText(noteText).trim()
        if (text.isBlank()) return
        // The text is captured before launching, so typing during the save does not change what
        // gets written.
        scope.launch {
            // New note when nothing is being edited, otherwise update the existing one
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                if (getEditingNote(editingNote) == null) {
                    db.addNota(phone, text)
                } else {
                    val note = getEditingNote(editingNote)!!
                    db.updateNota(note.id, text)
                }
            }
            // These resets run only after the database write returns. If addNota or updateNota
            // throws, they are skipped and the dialog keeps its text.
            setShowNoteDialog(showNoteDialog, false)
            setNoteText(noteText, "")
            setEditingNote(editingNote, null)
            reloadContactProfile(
                scope, loading, db, phone, historico, notas, clientDbId, extraFields,
                agendaEvents, clientEmail, clientLog, orcamentosDoCliente
            )
        }
    }
}
