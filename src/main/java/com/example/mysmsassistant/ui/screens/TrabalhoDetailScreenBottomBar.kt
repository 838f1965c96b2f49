/*
 * Draws the two-row action bar at the bottom of a Trabalho detail screen. The top row holds the
 * edit, view-quote, send, AI-message and add-note buttons, and the bottom row holds a full-width
 * delete button. The edit and view-quote buttons navigate directly, using routes built from ids.
 * The send, AI-message, add-note and delete buttons only set one of the caller's MutableState
 * flags to true, so the caller must show the matching sheet or dialog and reset the flag to false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.NoteAdd
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Trabalho

@Composable
internal fun TrabalhoDetailScreenBottomBar(
    navController: NavController,
    trabalhoId: Long,
    trabalho: Trabalho,
    orcamentoNumero: MutableState<String>,
    showAiSheet: MutableState<Boolean>,
    showEnviarSheet: MutableState<Boolean>,
    showNotaDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>
) {
    // navigationBarsPadding keeps both rows above the system navigation bar, and spacedBy puts 8dp
    // between the rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every button in this row has weight(1f), so the row's width is split equally among the
        // buttons shown: five when a quote number exists, four otherwise.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            TvBottomActionButton(
                label = stringResource(id = R.string.edit),
                icon = Icons.Default.Edit,
                onClick = { navController.navigate("create_trabalho_screen/$trabalhoId") },
                modifier = Modifier.weight(1f),
                outlined = true
            )

            // The button is shown only when orcamentoNumero holds non-whitespace text. Because
            // this reads the state during composition, changing the value recomposes the bar and
            // shows or hides the button.
            if (!orcamentoNumero.value.isBlank()) {
                TvBottomActionButton(
                    label = stringResource(id = R.string.tv_view_quote),
                    icon = Icons.Default.RequestQuote,
                    onClick = {
                        val orcamentoId = trabalho.orcamentoId
                        if (orcamentoId > 0) {
                            navController.navigate("orcamento_detail/$orcamentoId")
                        }
                    },
                    modifier = Modifier.weight(1f),
                    outlined = true
                )
            }

            TvBottomActionButton(
                label = stringResource(id = R.string.od_send_short),
                icon = Icons.Default.Send,
                onClick = { showEnviarSheet.value = true },
                modifier = Modifier.weight(1f),
                outlined = true
            )

            TvBottomActionButton(
                label = stringResource(id = R.string.ai_message),
                icon = Icons.Default.AutoAwesome,
                onClick = { showAiSheet.value = true },
                modifier = Modifier.weight(1f),
                containerColor = Color(0xFF6C63FF)
            )

            TvBottomActionButton(
                label = stringResource(id = R.string.add_note_short),
                icon = Icons.Default.NoteAdd,
                onClick = { showNotaDialog.value = true },
                modifier = Modifier.weight(1f),
                outlined = true
            )
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Delete sits alone on its own row at full width, filled with the theme's error
            // colour, and only opens the confirmation flag.
            TvBottomActionButton(
                label = stringResource(id = R.string.delete),
                icon = Icons.Default.Delete,
                onClick = { showDeleteDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.error
            )
        }
    }
}
