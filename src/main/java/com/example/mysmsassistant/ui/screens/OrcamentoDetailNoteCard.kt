/*
 * Shows one note tied to an orcamento as a padded column: an optional bold title, the note text,
 * and a footer row with a short date and a delete button. The class keeps the note, the database
 * helper and the screen's mutable states. Pressing delete removes the note by its id and then
 * passes the orcamento id and every state to reloadOrcamentoData. The delete runs first, so the
 * reload sees the database without this note.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem

/**
 * The nine state holders are not read here; they are only handed to reloadOrcamentoData after a
 * delete.
 */
internal class OrcamentoDetailNoteCard(private val note: AppNote, private val db: DatabaseHelper, private val orcamentoId: Long, private val orcamentoState: MutableState<Orcamento?>, private val itensState: MutableState<List<OrcamentoItem>>, private val eventosState: MutableState<List<OrcamentoEvento>>, private val followupsState: MutableState<List<OrcamentoFollowUp>>, private val appNotesState: MutableState<List<AppNote>>, private val trabalhoIdState: MutableState<Long?>) {

    @Composable
    fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A title that is empty or only whitespace skips both the title text and its 4dp
            // spacer, so the note text sits at the top.
            if (note.title.isNotBlank()) {
                Text(note.title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
            }
            Text(note.note, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            // SpaceBetween across the full width puts the date at the left edge and the delete
            // button at the right edge.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Notes never edited fall back to their creation date
                Text(
                    formatDataCurta(note.updatedAt.ifBlank { note.createdAt }),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
                // Zero content padding keeps the button about the size of its icon. There is no
                // confirmation step, so one tap deletes.
                TextButton(
                    onClick = {
                        db.deleteAppNote(note.id)
                        reloadOrcamentoData(db, orcamentoId, orcamentoState, itensState, eventosState, followupsState, appNotesState, trabalhoIdState)
                    },
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
        }
    }
}
