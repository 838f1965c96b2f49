package com.example.mysmsassistant.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import kotlinx.coroutines.launch

// Ecrã "Modelos de mensagem": os modelos de SMS que o assistente de campanha carrega, com o diálogo
// que os cria e edita (etiquetas das colunas dos clientes) e a sua eliminação.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MessageTemplatesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the database name is read once when the screen is first composed, not on each
    // recomposition.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val templates = remember { mutableStateOf(listOf<MessageTemplate>()) }
    val expandedId = remember { mutableStateOf<Long?>(null) }
    val editingTemplate = remember { mutableStateOf<MessageTemplate?>(null) }
    val dialogTitulo = remember { mutableStateOf("") }
    val dialogMensagem = remember { mutableStateOf(TextFieldValue("")) }
    val showDialog = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val dbColumns = remember { mutableStateOf(listOf<String>()) }
    // Runs once, on the first composition. The loading flag is cleared only after reloadTemplates
    // returns.
    LaunchedEffect(Unit) { reloadTemplates(db, templates, dbColumns); loading.value = false }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.mt_templates_title)) },
                navigationIcon = { IconButton(onBack) { Icon(Icons.Default.ArrowBack, stringResource(R.string.back)) } }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                editingTemplate.value = null; dialogTitulo.value = ""; dialogMensagem.value = TextFieldValue(""); showDialog.value = true
            }) { Icon(Icons.Default.Add, stringResource(R.string.mt_new_template)) }
        }
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Gets the dialog state as well as the list state, not just the templates.
            messageTemplatesListContent(templates, expandedId, editingTemplate, dialogTitulo, dialogMensagem, showDialog, scope, db, loading, dbColumns)
        }
    }

    if (showDialog.value) {
        // Clearing editingTemplate on close makes the dialog title read as a new template next
        // time, unless the opener sets one first.
        val close = { showDialog.value = false; editingTemplate.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(if (editingTemplate.value == null) R.string.mt_new_template else R.string.mt_edit_template)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(dialogTitulo.value, { dialogTitulo.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.mt_title_label)) }, singleLine = true)
                    OutlinedTextField(dialogMensagem.value, { dialogMensagem.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.campaign_message)) }, minLines = 3)
                    // Etiquetas das colunas dos clientes, preenchidas por cliente no envio.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        dbColumns.value.forEach { col ->
                            AssistChip({
                                // SmsTagAppender writes into a MutableState<String>, so the
                                // current text is copied into a throwaway state for it.
                                val texto = mutableStateOf(dialogMensagem.value.text)
                                // Inside the quotes, $col is a template between literal braces, so
                                // the column "name" gives the tag "{name}".
                                SmsTagAppender(texto)("{$col}")
                                // Rebuilding the TextFieldValue puts the cursor at the end of the
                                // text and drops the previous selection.
                                dialogMensagem.value = TextFieldValue(texto.value, TextRange(texto.value.length))
                            }, { Text("{$col}") })
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (dialogTitulo.value.isBlank() || dialogMensagem.value.text.isBlank()) {
                        // A blank title or a blank message only shows the toast, and the dialog
                        // stays open. Text made only of spaces counts as blank.
                        Toast.makeText(context, context.getString(R.string.mt_fill_title_and_message), Toast.LENGTH_SHORT).show()
                    } else scope.launch {
                        // The id is null for a new template. The title is trimmed, but the message
                        // is kept exactly as typed, line breaks included.
                        saveTemplate(db, editingTemplate.value?.id, dialogTitulo.value.trim(), dialogMensagem.value.text)
                        // editingTemplate was read on the line above, before close() clears it.
                        close()
                        reloadTemplates(db, templates, dbColumns)
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

// Head of the list: the number of saved templates, or how to create the first one.
@Composable
internal fun TemplatesHeader(templates: MutableState<List<MessageTemplate>>) {
    // With no templates, the head shows how to create one instead of a count of zero.
    if (templates.value.isEmpty()) {
        Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.mt_no_templates), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
            Text(stringResource(R.string.mt_tap_plus_first_template), color = MaterialTheme.colorScheme.outline, fontSize = 13.sp)
        }
    } else {
        // The count is shown after a colon, outside the string resource.
        Text("${stringResource(R.string.mt_saved_templates_count)}: ${templates.value.size}",
            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
    }
}

// Green for a single SMS, orange for two parts, red beyond.
internal fun contagemCorPorTamanho(chars: Int, smsCount: Int): Color = when {
    // A count of 0 also gets green, so an empty message is shown in the single-SMS colour.
    smsCount <= 1 -> Color(0xFF4CAF50)
    smsCount == 2 -> Color(0xFFFF9800)
    else -> Color(0xFFE53935)
}

// The message on one line, for the expanded card's copy row.
internal fun MessageTemplate.modeloResumido(): String = mensagem.replace('\n', ' ').trim()
