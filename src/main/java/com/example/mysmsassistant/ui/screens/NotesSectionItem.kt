/*
 * Draws the notes card of a lazy list screen, with a highlighted sub-section for the note to the
 * client and a muted one for the internal note. Each text field shows and writes one MutableState
 * that the class gets from its caller. Typing changes those holders at once, and any code holding
 * the same instances sees the latest text. The class keeps no state of its own beyond those two
 * references.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

class NotesSectionItem(
    private val notasCliente: MutableState<String>,
    private val notasInternas: MutableState<String>
) {

    /**
     * Content is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block, though the body never uses the receiver.
     */
    @Composable
    fun LazyItemScope.Content() {
        // ── Notas ─────────────────────────────────────────────────────────────
        OrcSectionCard(
            title     = stringResource(R.string.co_notes_section),
            icon      = androidx.compose.material.icons.Icons.Default.Notes
        ) {
            // Nota para o cliente — sub-secção com destaque
            Row(
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // The contentDescription is null because the Text label next to it already names
                // the sub-section.
                Icon(
                    androidx.compose.material.icons.Icons.Default.Description, null,
                    modifier = Modifier.size(14.dp),
                    tint     = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(R.string.co_note_for_client),
                    color      = MaterialTheme.colorScheme.primary,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.width(6.dp))
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = .10f)
                ) {}
            }
            Spacer(Modifier.height(6.dp))
            // The field reads notasCliente.value during composition, so every change to the holder
            // redraws it. Without the write in onValueChange, typed characters would never appear.
            // The field starts at two lines and grows to five before it scrolls.
            OutlinedTextField(
                value         = notasCliente.value,
                onValueChange = { notasCliente.value = it },
                modifier      = Modifier.fillMaxWidth(),
                maxLines      = 5,
                minLines      = 2,
                placeholder   = {
                    Text(stringResource(R.string.co_notes_client_hint),
                        fontSize = 13.sp)
                }
            )

            // The 12 dp gap between sub-sections is twice the 6 dp used inside each one, which
            // keeps the two notes visually apart.
            Spacer(Modifier.height(12.dp))

            // Nota interna — sub-secção separada visualmente
            Row(
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // The lock icon and its label use the outline colour instead of primary, so the
                // internal note looks quieter than the client note.
                Icon(
                    androidx.compose.material.icons.Icons.Default.Lock, null,
                    modifier = Modifier.size(14.dp),
                    tint     = MaterialTheme.colorScheme.outline
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(R.string.internal_note),
                    color      = MaterialTheme.colorScheme.outline,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.width(6.dp))
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {}
            }
            Spacer(Modifier.height(6.dp))
            // This field works like the client field, writing straight back to notasInternas, but
            // it stops growing at four lines instead of five.
            OutlinedTextField(
                value         = notasInternas.value,
                onValueChange = { notasInternas.value = it },
                modifier      = Modifier.fillMaxWidth(),
                maxLines      = 4,
                minLines      = 2,
                placeholder   = {
                    Text(stringResource(R.string.co_notes_internal_hint),
                        fontSize = 13.sp)
                }
            )
        }
    }

}
