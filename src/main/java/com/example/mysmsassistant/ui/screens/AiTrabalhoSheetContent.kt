/*
 * Shows an AI-generated plan held in planoState as a numbered list of (date/time, text) steps, and
 * lets the user save or discard it. Saving writes each step as an app note linked to the given
 * trabalho's id through DatabaseHelper, then calls onNoteAdded and then onDismiss. Discarding
 * empties planoState and instrucaoPlanoState, which the caller passes in and owns.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Trabalho
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Reads planoState.value on every recomposition, so the header count, the list and the save button
 * label all follow changes made by the caller.
 */
@Composable
internal fun AnimatedVisibilityScope.AiTrabalhoSheetContent(
    planoState: MutableState<List<Pair<String, String>>>,
    instrucaoPlanoState: MutableState<String>,
    onNoteAdded: () -> Unit,
    context: Context,
    onDismiss: () -> Unit,
    db: DatabaseHelper,
    trabalho: Trabalho
): Unit {
    Column {
        Spacer(Modifier.height(10.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        // The step count fills the string resource, so a three-step plan passes 3.
        Text(
            stringResource(R.string.tv_ai_generated_steps, planoState.value.size),
            color = Color(0xFF6C63FF),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        // Each step is (date/time, description)
        planoState.value.forEachIndexed { index, (dataHora, texto) ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 3.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The index is zero-based, so the first step is labelled "1.".
                Text(
                    "${index + 1}.",
                    modifier = Modifier.width(20.dp),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 12.sp
                )
                Column(Modifier.weight(1f)) {
                    Text(texto, fontSize = 13.sp)
                    // A step with a blank date/time shows only its text, with no second line.
                    if (dataHora.isNotBlank()) {
                        // Falls back to the raw value when it is not an ISO date/time
                        val dataFormatada = try {
                            // LocalDateTime.parse takes the ISO local form, so a value shaped like
                            // yyyy-MM-ddTHH:mm is shown as dd/MM/yyyy HH:mm.
                            LocalDateTime.parse(dataHora).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
                        } catch (e: Exception) {
                            dataHora
                        }
                        Text(dataFormatada, color = Color(0xFF6C63FF), fontSize = 11.sp)
                    }
                }
            }
            // Dividers go only between steps: with one step lastIndex is 0, so none is drawn.
            if (index < planoState.value.lastIndex) {
                HorizontalDivider(Modifier.padding(vertical = 2.dp))
            }
        }
        Spacer(Modifier.height(12.dp))
        // Saves the steps in list order, one note each, passing the raw dataHora rather than the
        // formatted text. With an empty list no note is written, but onNoteAdded and onDismiss
        // still run.
        Button(
            onClick = {
                planoState.value.forEach { (dataHora, texto) ->
                    db.addAppNote("trabalho", trabalho.id.toString(), dataHora, texto)
                }
                onNoteAdded()
                onDismiss()
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
        ) {
            Icon(Icons.Default.CheckCircle, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.tv_ai_create_notes, planoState.value.size))
        }
        // remember keyed on both state holders keeps the same lambda across recompositions until
        // either holder is replaced.
        OutlinedButton(
            onClick = remember(planoState, instrucaoPlanoState) {
                {
                    // Clearing planoState also sets the step count shown in the header and button
                    // labels to 0.
                    planoState.value = emptyList()
                    instrucaoPlanoState.value = ""
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
    }
}
