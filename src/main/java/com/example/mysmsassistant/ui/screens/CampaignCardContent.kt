/*
 * Renders the inline editor for one SMS campaign inside a card column. It shows the campaign name,
 * tappable dynamic tags, a voice-capable text field, a character and part counter, and Cancel and
 * Save buttons. The draft text lives in the caller-owned editMensagem state, which both the tag
 * chips and the text field write to, so the counter is recomputed on each recomposition. Which
 * campaign is open is held in editingItem. Both buttons close the editor by setting it to null;
 * Save does so only after the draft is written through the DatabaseHelper in the supplied
 * coroutine scope.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: every value it shows or changes sits in the MutableState holders
 * passed in, so the creating screen sees each edit as soon as it happens.
 */
internal class CampaignCardContent(
    private val item: CampanhaSmsEstado,
    private val editMensagem: MutableState<TextFieldValue>,
    private val editTags: MutableState<List<String>>,
    private val editingItem: MutableState<CampanhaSmsEstado?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val db: DatabaseHelper
) : @Composable (ColumnScope) -> Unit {
    /**
     * The opt-in is required because FlowRow belongs to the experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            Text(
                text = stringResource(R.string.edit_message),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The name comes from the fixed item, not from editable state, so it stays the same
            // while the message is edited.
            Text(
                text = item.campanha.nome,
                color = MaterialTheme.colorScheme.outline,
                fontSize = 13.sp
            )
            // Dynamic tags
            if (editTags.value.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.dynamic_tags),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // A chip tap appends the tag to the end of the draft, not at the cursor, and
                    // moves the cursor after it; for example, a 5-character draft plus a
                    // 3-character tag becomes 8 characters with the cursor at 8.
                    editTags.value.forEach { tag ->
                        SuggestionChip(
                            onClick = {
                                val novoTexto = editMensagem.value.text + tag
                                editMensagem.value = TextFieldValue(novoTexto, TextRange(novoTexto.length))
                            },
                            label = { Text(text = tag, fontSize = 11.sp) }
                        )
                    }
                }
            }
            // Voice input field
            VoiceTextField(
                editMensagem.value,
                { editMensagem.value = it },
                stringResource(R.string.vc_label_campaign_message),
                Modifier.fillMaxWidth().heightIn(min = 120.dp),
                4,
                8
            )

            // One SMS part per 160 characters, at least one part
            val numChars = editMensagem.value.text.length
            // Integer division rounds up without floating point: 0 gives 1, 160 gives 159/160+1 =
            // 1, 161 gives 160/160+1 = 2, and 320 gives 2.
            val partes = if (numChars == 0) 1 else (numChars - 1) / 160 + 1
            // The character count and the part count are passed as format arguments in that order.
            Text(
                text = stringResource(R.string.chars_sms_parts, numChars, partes),
                color = MaterialTheme.colorScheme.outline,
                fontSize = 11.sp
            )
            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Cancel only closes the editor and writes nothing; the typed draft stays in
                // editMensagem.
                OutlinedButton(
                    onClick = { editingItem.value = null },
                    modifier = Modifier.weight(1.0f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text(text = stringResource(R.string.cancel))
                }
                // Both buttons use weight 1, so the row's width is split equally between them.
                Button(
                    onClick = {
                        scope.launch {
                            // The write runs inside the coroutine before editingItem is cleared,
                            // so the editor stays open until the database call returns.
                            db.atualizarMensagemDaCampanha(item.campanha.id, editMensagem.value.text)
                            editingItem.value = null
                        }
                    },
                    modifier = Modifier.weight(1.0f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text(text = stringResource(R.string.save))
                }
            }
        }
    }
}
