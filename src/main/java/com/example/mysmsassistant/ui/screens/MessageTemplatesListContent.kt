/*
 * Fills a lazy list with a header item, one card per message template and a closing spacer, using
 * list and dialog state that the caller owns and passes in as MutableState holders. Tapping a card
 * toggles it through the shared expandedId, so at most one card is expanded at a time. A collapsed
 * card shows its character and SMS counts. An expanded card shows Edit and Delete actions and a
 * tap-to-copy preview. Edit only fills the dialog state and raises showDialog, while Delete
 * removes the row and then calls reloadTemplates, which rereads both templates and dbColumns from
 * the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.mysmsassistant.basededados.DatabaseHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Conteúdo total do LazyColumn (cabeçalho, lista, rodapé). Chamar dentro do LazyColumn
 * garante que o conteúdo não fica fixo e pode rolar.
 */
internal fun LazyListScope.messageTemplatesListContent(
    templates: MutableState<List<MessageTemplate>>,
    expandedId: MutableState<Long?>,
    editingTemplate: MutableState<MessageTemplate?>,
    dialogTitulo: MutableState<String>,
    dialogMensagem: MutableState<TextFieldValue>,
    showDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    db: DatabaseHelper,
    loading: MutableState<Boolean>,
    dbColumns: MutableState<List<String>>
) {
    item { TemplatesHeader(templates) }
    // Keying by the template id, which is the table's primary key, keeps each card's remembered
    // state with the same template when the list is reloaded after a delete.
    items(
        templates.value,
        key = { it.id }
    ) { t ->
        val expanded = expandedId.value == t.id
        val charCount = t.mensagem.length
        // Rounds up to whole 160-character segments, and an empty message still counts as one SMS:
        // 160 chars gives 159/160+1 = 1, 161 gives 160/160+1 = 2.
        val smsCount = if (charCount == 0) 1 else (charCount - 1) / 160 + 1

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Tapping the expanded card collapses it. Tapping any other card moves the
                    // single expanded id there, which collapses the previous one.
                    expandedId.value = if (expandedId.value == t.id) null else t.id
                },
            shape = RoundedCornerShape(14.dp),
            elevation = CardDefaults.cardElevation(
                defaultElevation = if (expanded) 3.dp else 1.dp
            )
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Box(Modifier.height(6.dp).fillMaxWidth().background(Color(0xFF2979FF)))
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight gives the title all the width left over by the actions or
                        // count beside it, and long titles are cut with an ellipsis after two
                        // lines.
                        Text(
                            text = t.titulo,
                            fontWeight = FontWeight.SemiBold,
                            color = Color(0xFF0D47A1),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            if (expanded) {
                                // The dialog fields are filled before showDialog turns true, and
                                // the collapsed selection at the message length puts the cursor
                                // after the last character.
                                TextButton(onClick = {
                                    editingTemplate.value = t
                                    dialogTitulo.value = t.titulo
                                    dialogMensagem.value = TextFieldValue(text = t.mensagem, selection = TextRange(t.mensagem.length))
                                    showDialog.value = true
                                }) {
                                    Text("Editar", fontWeight = FontWeight.Bold)
                                }
                                TextButton(onClick = {
                                    scope.launch {
                                        // If the delete throws, the reload after it is skipped. An
                                        // id with no row deletes nothing, and the list is still
                                        // reread.
                                        deleteTemplate(db, t.id)
                                        // Reloading replaces the whole list from the database
                                        // rather than removing the card locally, so the list
                                        // always reflects the table ordered by creation time.
                                        reloadTemplates(db, templates, dbColumns)
                                    }
                                }) {
                                    Text("Excluir", fontWeight = FontWeight.Bold)
                                }
                            } else {
                                Text(
                                    "${t.mensagem.length} caracteres · $smsCount SMS",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = contagemCorPorTamanho(t.mensagem.length, smsCount),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                    // Everything remembered below lives only while this card is expanded, so
                    // collapsing and expanding again starts with the copied flag false.
                    if (expanded) {
                        var clipboardCopied by remember { mutableStateOf(false) }
                        // Keyed on the flag: setting it true starts a three-second wait that
                        // clears it, and clearing it relaunches the effect, which then does
                        // nothing. Collapsing the card during the wait cancels the effect.
                        LaunchedEffect(clipboardCopied) {
                            if (clipboardCopied) {
                                delay(3000)
                                clipboardCopied = false
                            }
                        }
                        // The clipboard is read during composition because composition locals
                        // cannot be read inside the click lambda below.
                        val clipboard = LocalClipboard.current
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // setClipEntry is a suspend call, so the copy runs in the
                                    // caller's scope rather than directly in the click handler.
                                    scope.launch {
                                        val clip = android.content.ClipData.newPlainText("template", t.mensagem)
                                        clipboard.setClipEntry(ClipEntry(clip))
                                        // Switching to the main dispatcher makes the flag write
                                        // happen on the UI thread whatever dispatcher the scope
                                        // uses.
                                        withContext(Dispatchers.Main) {
                                            clipboardCopied = true
                                        }
                                    }
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = t.modeloResumido(),
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color.Black,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f).padding(top = 4.dp)
                            )
                            // The check icon replaces the Copiar label while the flag is set,
                            // which is at most about three seconds after each copy.
                            if (clipboardCopied) {
                                Icon(
                                    Icons.Filled.CheckCircle,
                                    contentDescription = "Copiado",
                                    modifier = Modifier.padding(start = 6.dp).size(20.dp),
                                    tint = Color(0xFF4CAF50)
                                )
                            } else {
                                Text(
                                    "Copiar",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    maxLines = 1,
                                    modifier = Modifier.padding(start = 6.dp, top = 4.dp)
                                )
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Clique no modelo para copiar",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
    // The empty trailing item leaves 24.dp of space after the last card, so it can be scrolled
    // clear of the bottom edge.
    item { Spacer(Modifier.height(24.dp)) }
}
