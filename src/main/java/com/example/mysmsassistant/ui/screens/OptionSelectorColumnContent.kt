/*
 * Draws a labelled list of choices, marks the one equal to value, and can show an inline field for
 * adding an entry and a cancel button. The three MutableState holders (expanded, showAdd, newText)
 * are passed to the click-handler objects built here, so this composable and those handlers share
 * the same state and recomposition follows their writes. The add section is drawn only when
 * onAddNew is non-null, and showAdd switches it between a text field with a confirm button and a
 * button that reveals the field. Content is an extension on ColumnScope, so it must be called from
 * inside a Column.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OptionSelectorColumnContent(
    private val label: String,
    private val dirty: Int,
    private val options: List<String>,
    private val onAddNew: ((String) -> Unit)?,
    private val showAdd: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val newText: MutableState<String>,
    private val value: String,
    private val onSelect: (String) -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        // The inner Column adds its own padding, and the later align(Alignment.End) uses this
        // Column's scope, not the receiver's.
        Column(Modifier.padding(16.dp)) {
            Text(label, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))

            // One selectable row per option; the current value is highlighted and checked
            options.forEach { opt ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (opt == value) MaterialTheme.colorScheme.primaryContainer
                            else Color.Transparent
                        )
                        .clickable(
                            onClick = OptionSelectorPick(onSelect, opt, expanded, showAdd, newText)
                        )
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Matching is plain string equality, so every entry equal to value is
                    // highlighted and checked, and if value matches none, no row is marked.
                    if (opt == value) {
                        Icon(
                            Icons.Default.Check,
                            null,
                            Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    } else {
                        // A spacer the same size as the 16 dp icon keeps unselected labels lined
                        // up with the checked one.
                        Spacer(Modifier.size(16.dp))
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(opt, fontSize = 14.sp)
                }
            }

            // The divider and the whole add section exist only when a callback for new entries is
            // supplied.
            if (onAddNew != null) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // Reading showAdd.value here makes the composable recompose and swap the input row
                // and the reveal button whenever a handler flips it.
                if (showAdd.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The field is controlled: it shows newText and writes each edit back to
                        // it, so the typed text lives in the holder passed to the confirm handler.
                        // weight(1f) gives it the row width left after the icon button.
                        OutlinedTextField(
                            newText.value, { newText.value = it },
                            modifier = Modifier
                                .weight(1f)
                                .height(52.dp),
                            singleLine = true,
                            placeholder = { Text("Nuova voce") },
                            shape = RoundedCornerShape(8.dp)
                        )
                        // A new handler object is built on each recomposition, with the current
                        // options and the same shared state holders.
                        IconButton(content = { Icon(Icons.Default.Check, null) }, onClick = OptionSelectorAddNew(
                            options,
                            onAddNew,
                            onSelect,
                            newText,
                            expanded,
                            showAdd
                        ))
                    }
                } else {
                    TextButton(
                        onClick = OptionSelectorShowAddField(showAdd),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("+ Aggiungi nuovo", fontSize = 13.sp)
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            // The cancel handler receives expanded, showAdd and newText, the same holders that
            // each option row's handler receives.
            TextButton(
                onClick = OptionSelectorClose(expanded, showAdd, newText),
                modifier = Modifier.align(Alignment.End)
            ) {
                Text("Annulla")
            }
        }
    }
}
