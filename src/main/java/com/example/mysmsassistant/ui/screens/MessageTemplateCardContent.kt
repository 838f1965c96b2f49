/*
 * Draws one message template card and builds the click actions it uses. The card shows the title,
 * a meta line, edit and delete buttons and an expand indicator, and it shows the details through
 * templateDetails only while isExpanded is true. Edit copies the template into dialog state held
 * by the caller and then opens the dialog. Delete runs in the caller's coroutine scope and sets
 * loading while it deletes the template and reloads templates and dbColumns.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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

// Content of a single template card
@Composable
private fun ColumnScope.MessageTemplateCardContent(
    isExpanded: Boolean, editingTemplate: MutableState<MessageTemplate?>,
    template: MessageTemplate, dialogTitulo: MutableState<String>,
    dialogMensagem: MutableState<TextFieldValue>, showDialog: MutableState<Boolean>,
    chars: Int, parts: Int, scope: CoroutineScope, db: DatabaseHelper,
    loading: MutableState<Boolean>, templates: MutableState<List<MessageTemplate>>,
    dbColumns: MutableState<List<String>>
) {
        // The 14 dp padding wraps both the header and the expandable details, so the details line
        // up with the title.
        Column(modifier = Modifier.padding(14.dp)) {
            // Header row — always visible
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title column all the width left after the fixed 32 dp and 18
                // dp icons, which pushes the icons to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = template.titulo,
                        fontWeight = FontWeight.SemiBold, fontSize = 15.sp
                    )
                    // The meta line fills R.string.mt_template_meta with chars, parts and the
                    // first 10 characters of criadoEm; take(10) returns the whole string when it
                    // is shorter.
                    Text(
                        text = stringResource(
                            R.string.mt_template_meta,
                            chars,
                            parts,
                            template.criadoEm.take(10)
                        ),
                        color = MaterialTheme.colorScheme.outline,
                        fontSize = 11.sp
                    )
                }
                // The same edit lambda is kept across recompositions and rebuilt only when the
                // template or one of the state holders changes. When clicked, it puts the cursor
                // at the end of the message, so a 3-character message gets TextRange(3).
                val onEditClick = remember(editingTemplate, template, dialogTitulo, dialogMensagem, showDialog) {
                    templateEditAction(
                        template,
                        editingTemplate,
                        dialogTitulo,
                        dialogMensagem,
                        showDialog
                    )
                }
                IconButton(
                    onClick = onEditClick,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = stringResource(R.string.mt_desc_edit_template),
                        modifier = Modifier.size(16.dp)
                    )
                }
                // This lambda is rebuilt on every recomposition; a click only launches the work in
                // scope and returns at once.
                IconButton(
                    onClick = deleteTemplateAction(
                        scope,
                        db,
                        template,
                        loading,
                        templates,
                        dbColumns
                    ), modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.mt_desc_delete_template),
                        tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp)
                    )
                }
                // This icon only shows the expanded state and has no click handler, so toggling
                // isExpanded is left to the caller.
                Icon(
                    if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null, modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.outline
                )
            }

            // Template details, shown only while expanded
            AnimatedVisibility(visible = isExpanded) {
                // AnimatedVisibility supplies the AnimatedVisibilityScope receiver that
                // templateDetails requires.
                templateDetails(template)
            }
        }
}

// Fills the shared dialog state with the template and opens the dialog, as the list's "Editar" does.
internal fun templateEditAction(
    template: MessageTemplate, editingTemplate: MutableState<MessageTemplate?>, dialogTitulo: MutableState<String>,
    dialogMensagem: MutableState<TextFieldValue>, showDialog: MutableState<Boolean>
): () -> Unit = {
    editingTemplate.value = template
    dialogTitulo.value = template.titulo
    dialogMensagem.value = TextFieldValue(template.mensagem, TextRange(template.mensagem.length))
    showDialog.value = true
}

/**
 * Returns a click handler. Each click launches a coroutine that sets loading, deletes by
 * template.id, reloads templates and dbColumns, and then clears loading.
 */
internal fun deleteTemplateAction(
    scope: CoroutineScope, db: DatabaseHelper, template: MessageTemplate, loading: MutableState<Boolean>,
    templates: MutableState<List<MessageTemplate>>, dbColumns: MutableState<List<String>>
): () -> Unit = {
    scope.launch {
        loading.value = true
        deleteTemplate(db, template.id)
        // The reload runs only after deleteTemplate returns, so the lists are read after the
        // deletion.
        reloadTemplates(db, templates, dbColumns)
        // Loading is cleared only once the reload has returned, since all three steps run in order
        // in one coroutine.
        loading.value = false
    }
}

/**
 * As an extension on AnimatedVisibilityScope, this can only be called inside an AnimatedVisibility
 * content block; it forwards to MessageTemplateAnimatedContent.
 */
@Composable
internal fun AnimatedVisibilityScope.templateDetails(template: MessageTemplate) = MessageTemplateAnimatedContent(template)
