/*
 * Draws one contact note as a row: the note text and its shortened timestamp on the left, then
 * edit and delete icon buttons on the right. Editing only writes shared state: it marks the note
 * as being edited, loads its text and opens the note dialog. Deleting removes the note on a
 * background thread and then reloads the whole contact profile into the state holders passed in.
 * Those holders belong to the caller, so every write here shows up on the enclosing screen.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.Orcamento

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Apart from the note, the phone, the database and the scope, every parameter is a MutableState.
 * This class only writes those states and never reads them for display.
 */
class ContactNoteItem(
    private val editingNote: MutableState<ContactNote?>,
    private val note: ContactNote,
    private val noteText: MutableState<String>,
    private val showNoteDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val loading: MutableState<Boolean>,
    private val phone: String,
    private val historico: MutableState<List<EnvioCampanha>>,
    private val notas: MutableState<List<ContactNote>>,
    private val clientDbId: MutableState<String>,
    private val extraFields: MutableState<Map<String, String>>,
    private val agendaEvents: MutableState<List<AgendaEvent>>,
    private val clientEmail: MutableState<String>,
    private val clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>,
    private val orcamentosDoCliente: MutableState<List<Orcamento>>
) {
    /**
     * The ColumnScope receiver means the caller must invoke this from inside a Column's content
     * lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        // The text column has weight 1, so it takes all width left after the two 32 dp buttons and
        // keeps them at the right edge.
        Row(
            modifier = Modifier
                .padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // 1. Conteúdo da Nota (Lado ESQUERDO)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = note.note,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Keeps at most the first 16 characters and turns the T into a space, so
                // "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM". A shorter string is kept
                // whole.
                Text(
                    text = note.updatedAt.take(16).replace("T", " "),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // 2. Ações (Lado DIREITO): botão de Editar
            IconButton(
                onClick = {
                    editingNote.value = note
                    noteText.value = note.note
                    showNoteDialog.value = true
                },
                modifier = Modifier.size(32.dp)

            ) {
                // The edit click sets editingNote and noteText before showNoteDialog, so the
                // dialog opens already holding this note and its text.
                Icon(Icons.Default.Edit, contentDescription = null)
            }

            // Botão de Eliminar
            IconButton(
                onClick = {
                    scope.launch {
                        // The delete runs on the IO dispatcher, and the coroutine waits for it to
                        // finish before going on.
                        withContext(Dispatchers.IO) {
                            db.deleteNota(note.id)
                        }
                        // The reload starts only after the delete has returned, so the refreshed
                        // notes list no longer holds this note. It gets the same scope and all of
                        // the profile state holders.
                        reloadContactProfile(scope,loading,db,phone,historico,notas,clientDbId,extraFields,agendaEvents,clientEmail,clientLog,orcamentosDoCliente)
                    }
                },
                modifier = Modifier.size(32.dp)
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
    }
}
