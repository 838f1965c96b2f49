/*
 * Draws the notes card for an orcamento as a single lazy-list item. It shows an optional
 * highlighted block for the orcamento's internal notes, then one card per app note, or a no-notes
 * message when neither exists. The internal notes text comes from the fixed orcamento snapshot
 * passed to the constructor, not from orcamentoState. The app notes list is read from
 * appNotesState during composition, so changes to that list recompose this item. All other state
 * is passed straight through to each note's content.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem

/**
 * Of these parameters, only orcamento and appNotesState are read here. The database helper, the id
 * and every other state holder are forwarded unchanged to appNoteContent.
 */
internal class OrcamentoItemContent(
        private val orcamento: Orcamento,
        private val appNotesState: MutableState<List<AppNote>>,
        private val db: DatabaseHelper,
        private val orcamentoId: Long,
        private val orcamentoState: MutableState<Orcamento?>,
        private val itensState: MutableState<List<OrcamentoItem>>,
        private val eventosState: MutableState<List<OrcamentoEvento>>,
        private val followupsState: MutableState<List<OrcamentoFollowUp>>,
        private val trabalhoIdState: MutableState<Long?>
) {
        /**
         * It is declared as an operator extension on LazyItemScope so that an instance can be
         * called directly inside a lazy list item block.
         */
        @Composable
        operator fun LazyItemScope.invoke() {
                // ── Notas ──
                Card(
                        shape = RoundedCornerShape(12.dp),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                                // Blank means empty or whitespace only, so internal notes made
                                // only of spaces produce no highlighted card.
                                if (orcamento.notasInternas.isNotBlank()) {
                                        // The fixed container color sets internal notes apart from
                                        // app notes, which use the theme's surfaceVariant.
                                        Card(
                                                modifier = Modifier.fillMaxWidth(),
                                                shape = RoundedCornerShape(10.dp),
                                                colors =
                                                        CardDefaults.cardColors(
                                                                containerColor =
                                                                        Color(
                                                                                0xFFFFF8E1
                                                                        )
                                                        )
                                        ) { notasInternasContent(orcamento) }
                                        // The 10dp gap is added only when app note cards follow,
                                        // so internal notes on their own leave no trailing space.
                                        if (appNotesState.value.isNotEmpty()) {
                                                Spacer(modifier = Modifier.height(10.dp))
                                        }
                                }

                                // The cases are: blank internal notes with no app notes show the
                                // no_notes text; internal notes with no app notes show just their
                                // card; any app notes are listed whatever the internal notes
                                // contain.
                                if (appNotesState.value.isEmpty()) {
                                        // This check sits only inside the empty-list branch, so
                                        // the message never appears alongside app notes.
                                        if (orcamento.notasInternas.isBlank()) {
                                                Text(
                                                        text =
                                                                stringResource(
                                                                        R.string.no_notes
                                                                ),
                                                        color =
                                                                MaterialTheme
                                                                        .colorScheme
                                                                        .outline,
                                                        fontSize = 12.sp
                                                )
                                        }
                                } else {
                                        // Each app note gets its own card in list order. Because
                                        // forEach runs inside this one item, the whole list
                                        // recomposes together rather than as separate lazy items.
                                        appNotesState.value.forEach { note ->
                                                Card(
                                                        modifier = Modifier.fillMaxWidth(),
                                                        shape = RoundedCornerShape(10.dp),
                                                        colors =
                                                                CardDefaults.cardColors(
                                                                        containerColor =
                                                                                MaterialTheme
                                                                                        .colorScheme
                                                                                        .surfaceVariant
                                                                )
                                                ) {
                                                        // The note's content receives the same MutableState
                                                        // instances this class was given, so any value it
                                                        // assigns is seen by every other reader of those
                                                        // holders.
                                                        appNoteContent(
                                                                note = note,
                                                                db = db,
                                                                orcamentoId = orcamentoId,
                                                                orcamentoState = orcamentoState,
                                                                itensState = itensState,
                                                                eventosState = eventosState,
                                                                followupsState = followupsState,
                                                                appNotesState = appNotesState,
                                                                trabalhoIdState = trabalhoIdState
                                                        )
                                                }
                                                // The 8dp spacer follows every note, including the
                                                // last, so the column ends with this gap whenever
                                                // app notes exist.
                                                Spacer(modifier = Modifier.height(8.dp))
                                        }
                                }
                        }
                }
        }
}
