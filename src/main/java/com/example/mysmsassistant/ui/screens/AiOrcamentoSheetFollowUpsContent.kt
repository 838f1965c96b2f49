/*
 * Renders a proposed follow-up plan as numbered rows, each pairing a date string with a
 * description, and lets the user confirm or discard it. The plan and the instruction text are
 * MutableState owned by the caller. Confirming passes the current list to onFollowUpsCreated.
 * Discarding empties both states, which recomposes this content with no rows.
 */
package com.example.mysmsassistant.ui.screens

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@Composable
internal fun AnimatedVisibilityScope.AiOrcamentoSheetFollowUpsContent(
    onFollowUpsCreated: (List<Pair<String, String>>) -> Unit,
    planoFU: MutableState<List<Pair<String, String>>>,
    instrucaoFU: MutableState<String>,
) {
    Column {
        Spacer(Modifier.height(10.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        // The header and the confirm button both read planoFU.value.size, so their counts always
        // match the rows shown.
        Text(
            stringResource(R.string.od_ai_generated_followups, planoFU.value.size),
            color = Color(0xFF6C63FF),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        // Each Pair is destructured as first = date and second = description, and an empty list
        // shows only the header and the buttons.
        planoFU.value.forEachIndexed { index, (date, desc) ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    "${index + 1}.",
                    Modifier.width(20.dp),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 12.sp,
                )
                Column(Modifier.weight(1f)) {
                    Text(desc, fontSize = 13.sp)
                    // ISO date-times are shown formatted; anything else is shown as it is
                    val shownDate = try {
                        // LocalDateTime.parse accepts only ISO local date-time text, so a value
                        // with a zone offset or only a date throws and falls back.
                        LocalDateTime.parse(date).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
                    } catch (e: Exception) {
                        date
                    }
                    Text(shownDate, color = Color(0xFF6C63FF), fontSize = 11.sp)
                }
            }
            // Dividers go only between rows: with three items, indices 0 and 1 get one, and index
            // 2, the lastIndex, does not.
            if (index < planoFU.value.lastIndex) {
                HorizontalDivider(Modifier.padding(vertical = 2.dp))
            }
        }
        Spacer(Modifier.height(12.dp))
        // The callback gets the list as it stands at click time, and this content does not clear
        // the state afterwards.
        Button(
            onClick = { onFollowUpsCreated(planoFU.value) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047)),
        ) {
            Icon(Icons.Default.CheckCircle, null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.od_create_followups_in_agenda, planoFU.value.size))
        }
        // Discard sets the plan to an empty list and the instruction to an empty string.
        OutlinedButton(
            onClick = {
                planoFU.value = emptyList()
                instrucaoFU.value = ""
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Descartar")
        }
    }
}
