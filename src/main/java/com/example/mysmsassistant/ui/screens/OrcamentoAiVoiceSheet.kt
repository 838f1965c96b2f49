/*
 * Builds a bottom sheet that records speech, sends the recognized text with the product price
 * table to an AI service, and turns the JSON reply into quote items. The composable owns all
 * screen state. The SpeechRecognizer listener writes partial and final text into it, while
 * processarComAI runs on an IO coroutine and hands its results back through setter lambdas on the
 * main thread. Items the AI marks as absent from the price table form a pending queue, which a
 * dialog walks one item at a time, optionally saving each as a new product. Confirming passes the
 * suggested title and every suggested item to onConfirm.
 */
package com.example.mysmsassistant.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseInOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ─── Ecrã IA Voz: bottom sheet para criar orçamento por voz ─────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrcamentoAiVoiceSheet(
    onDismiss: () -> Unit,
    onConfirm: (titulo: String, itens: List<ItemUI>) -> Unit
) {
    val context = LocalContext.current
    // The active database name is resolved once, when the sheet first composes; it is not re-read
    // if the selection changes while the sheet is open.
    val dbName = remember { DatabaseSelector.getActiveDbName(context) }
    // Keyed on dbName, so a different name would build a new helper. The same helper instance
    // serves the product table lookup, the category list and product saves.
    val helper = remember(dbName) { DatabaseHelper(context, dbName) }
    // The scope is tied to this composable. Coroutines launched from the sheet, both AI processing
    // and product saves, are cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()

    // Buscar API key das SharedPreferences
    val prefs = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    // The key is read once per sheet instance and defaults to an empty string. A blank key
    // disables the "interpret again" button and makes processarComAI stop with the missing-key
    // error before any request.
    val apiKey = remember { prefs.getString("anthropic_api_key", "") ?: "" }

    // Estado
    var isListening   by remember { mutableStateOf(false) }
    // Holds the final recognized sentence. The result row shows it, and the retry button
    // reprocesses it.
    var textoFalado   by remember { mutableStateOf("") }
    // True from the moment processarComAI starts until it finishes, on success or failure. It
    // drives both progress indicators.
    var isProcessing  by remember { mutableStateOf(false) }
    var errorMsg      by remember { mutableStateOf("") }
    // The title and the item list come from the same AI reply. onConfirm receives them together.
    var tituloSugerido by remember { mutableStateOf("") }
    var itensSugeridos by remember { mutableStateOf<List<ItemUI>>(emptyList()) }
    // Items whose naTabelaPrecos flag was false. This list is the queue the add-product dialog
    // walks through.
    var itensPendentes  by remember { mutableStateOf<List<ItemUI>>(emptyList()) }
    // The pending item the dialog is currently showing. Null means no dialog.
    var showAddProduto  by remember { mutableStateOf<ItemUI?>(null) }
    // Kept in state so the stop button, sheet dismissal and disposal can each stop and destroy
    // whichever recognizer is live. Listener callbacks reset it to null after they destroy their
    // own recognizer.
    var speechRec       by remember { mutableStateOf<SpeechRecognizer?>(null) }
    // Live transcript fed by onPartialResults. It is cleared whenever listening ends.
    var partialText     by remember { mutableStateOf("") }

    // Checked on every recomposition. The sheet never asks for the permission itself: without it,
    // tapping the microphone only shows the "microphone unavailable" error.
    val hasPermission = ContextCompat.checkSelfPermission(
        context, Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_GRANTED

    // Pulse animation
    val infiniteTransition = rememberInfiniteTransition(label = "voz")
    // Scales from 1.0 to 1.3 over 500 ms and reverses, so one full pulse takes 1000 ms. Only the
    // halo behind the button uses it, and only while listening.
    val pulse by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 1.3f,
        animationSpec = infiniteRepeatable(tween(500, easing = EaseInOut), RepeatMode.Reverse),
        label = "p"
    )

    // Keyed on Unit, so this runs once when the sheet leaves composition. The state delegate is
    // read at dispose time, so it releases the recognizer that is current then, if any.
    DisposableEffect(Unit) {
        onDispose {
            speechRec?.stopListening()
            speechRec?.destroy()
        }
    }

    // Dismissal tears the recognizer down and resets listening state before notifying the caller.
    // This prevents a running recognizer from calling back into a sheet that is gone.
    ModalBottomSheet(
        onDismissRequest = {
            speechRec?.stopListening()
            speechRec?.destroy()
            speechRec = null
            isListening = false
            partialText = ""
            onDismiss()
        },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar inside
        // the full-height sheet.
        Column(
            modifier            = Modifier
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
        ) {
            // Título
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Decorative icon; its null content description keeps it out of accessibility
                // announcements.
                Icon(
                    Icons.Default.AutoAwesome, null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF6C63FF)
                )
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.oav_create_quote_by_voice), fontWeight = FontWeight.Bold, fontSize = 17.sp)
            }

            Spacer(Modifier.height(4.dp))

            // Subtitle in the outline colour, under the title row.
            Text(
                stringResource(R.string.oav_create_quote_by_voice_desc),
                color    = MaterialTheme.colorScheme.outline,
                fontSize = 12.sp
            )

            // Spacing before the microphone area.
            Spacer(Modifier.height(20.dp))

            // Botão de microfone com ondas
            Box(
                modifier         = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The halo is drawn first inside the Box, so the button sits on top of it. It
                // exists only while isListening is true.
                if (isListening) {
                    Box(
                        modifier = Modifier
                            .size(80.dp)
                            .scale(pulse)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.15f))
                    )
                }
                // The button toggles. While listening it stops the session; otherwise it starts
                // one if the permission is held and a recognition service exists, and else reports
                // the microphone as unavailable.
                FloatingActionButton(
                    onClick = {
                        if (isListening) {
                            // Manual stop: stopListening is followed straight away by destroy, and
                            // the reference is dropped. textoFalado keeps its previous value.
                            speechRec?.stopListening()
                            speechRec?.destroy()
                            speechRec = null
                            isListening = false
                            partialText = ""
                        } else if (hasPermission && SpeechRecognizer.isRecognitionAvailable(context)) {
                            // A new session clears the old error, text and suggested items.
                            // tituloSugerido and itensPendentes keep their values until the next
                            // AI reply overwrites them.
                            errorMsg = ""
                            textoFalado = ""
                            itensSugeridos = emptyList()
                            // A fresh recognizer is created for every session and destroyed by the
                            // listener when the session ends, whether by result or by error.
                            val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
                            speechRec = recognizer
                            recognizer.setRecognitionListener(object : RecognitionListener {
                                // isListening turns true only once the service reports it is
                                // ready. The halo and the red stop colour therefore appear
                                // slightly after the tap, not on it.
                                override fun onReadyForSpeech(params: Bundle?) { isListening = true }
                                // Final result. EXTRA_MAX_RESULTS is 1, so the first entry is the
                                // only hypothesis. A missing bundle or list gives an empty string.
                                override fun onResults(results: Bundle?) {
                                    val fullText = results
                                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                                        ?.firstOrNull() ?: ""
                                    isListening = false
                                    partialText = ""
                                    // A blank result triggers no AI call. The recognizer is still
                                    // destroyed below.
                                    if (fullText.isNotBlank()) {
                                        textoFalado = fullText
                                        // The setter lambdas write straight into this sheet's
                                        // state, so the background work updates the UI without
                                        // returning anything.
                                        processarComAI(
                                            fullText, context, scope, 
                                            { errorMsg = it }, { isProcessing = it },
                                            helper, 
                                            { tituloSugerido = it }, { itensSugeridos = it }, { itensPendentes = it }, { showAddProduto = it },
                                            apiKey
                                        )
                                    }
                                    // Each recognizer handles a single session. Destroying it here
                                    // and clearing speechRec means the next tap creates a new one.
                                    recognizer.destroy()
                                    speechRec = null
                                }
                                // Replaces the whole live transcript with the newest partial
                                // hypothesis on each callback. A missing bundle shows the
                                // listening prompt again.
                                override fun onPartialResults(partialResults: Bundle?) {
                                    partialText = partialResults
                                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                                        ?.firstOrNull() ?: ""
                                }
                                // Every recognizer error ends the session and clears the live
                                // transcript.
                                override fun onError(error: Int) {
                                    isListening = false
                                    partialText = ""
                                    // A speech timeout (no speech heard) ends listening silently.
                                    // Any other error code is shown to the user through a
                                    // formatted string that includes the number.
                                    if (error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                                        errorMsg = context.getString(R.string.oav_recognition_error_code, error)
                                    }
                                    recognizer.destroy()
                                    speechRec = null
                                }
                                // These callbacks are required by RecognitionListener but have no
                                // effect here.
                                override fun onBeginningOfSpeech() {}
                                override fun onBufferReceived(buffer: ByteArray?) {}
                                override fun onEndOfSpeech() {}
                                override fun onEvent(eventType: Int, params: Bundle?) {}
                                override fun onRmsChanged(rmsdB: Float) {}
                            })
                            // Free-form model with the pt-PT language tag. EXTRA_PARTIAL_RESULTS
                            // is what makes onPartialResults fire, and EXTRA_MAX_RESULTS 1 matches
                            // the firstOrNull reads above.
                            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-PT")
                                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                            }
                            // Results arrive asynchronously through the listener set above, so the
                            // listener must be attached before this call.
                            recognizer.startListening(intent)
                        } else {
                            // Covers both a missing RECORD_AUDIO permission and a device without a
                            // recognition service.
                            errorMsg = context.getString(R.string.oav_microphone_unavailable)
                        }
                    },
                    modifier       = Modifier.size(64.dp),
                    containerColor = if (isListening)
                        MaterialTheme.colorScheme.error else Color(0xFF6C63FF)
                ) {
                    // Icon and container colour switch together on isListening: MicOff on the
                    // error colour while recording, Mic on purple otherwise.
                    Icon(
                        if (isListening) Icons.Default.MicOff else Icons.Default.Mic,
                        null, modifier = Modifier.size(28.dp), tint = Color.White
                    )
                }
            }

            // Texto parcial em tempo real enquanto ouve
            AnimatedVisibility(visible = isListening || partialText.isNotBlank()) {
                // Stays visible while listening or while partial text remains. It falls back to
                // the listening prompt when nothing has been heard yet, and uses bold once
                // listening stops.
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer
                    ),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        partialText.ifBlank { stringResource(R.string.oav_listening_prompt) },
                        fontSize = 13.sp,
                        fontWeight = if (isListening) FontWeight.Normal else FontWeight.Bold,
                        modifier = Modifier.padding(10.dp),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // Texto reconhecido final
            AnimatedVisibility(visible = textoFalado.isNotBlank() && !isListening) {
                // Appears only after listening stops and a final sentence exists, so it never
                // overlaps the live transcript card.
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier          = Modifier.fillMaxWidth()
                ) {
                    Icon(
                        Icons.Default.RecordVoiceOver, null,
                        modifier = Modifier.size(16.dp).padding(top = 2.dp),
                        tint     = Color(0xFF4285F4)
                    )
                    Spacer(Modifier.width(6.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // The recognized sentence is shown in quotes and italics, exactly as the
                        // recognizer returned it.
                        Text(
                            "\"$textoFalado\"",
                            fontSize  = 12.sp,
                            color     = MaterialTheme.colorScheme.outline,
                            fontStyle = androidx.compose.ui.text.font.FontStyle.Italic
                        )
                        // Reruns the AI on the same recognized sentence, with the same setters as
                        // the first run. Each reply replaces the title, the items and the pending
                        // queue.
                        TextButton(
                            onClick = {
                                processarComAI(
                                    textoFalado, context, scope, 
                                    { errorMsg = it }, { isProcessing = it },
                                    helper, 
                                    { tituloSugerido = it }, { itensSugeridos = it }, { itensPendentes = it }, { showAddProduto = it },
                                    apiKey
                                )
                            },
                            enabled = apiKey.isNotBlank()
                        ) {
                            // While a request is running, the label becomes a small spinner in
                            // place of the text.
                            if (isProcessing) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.dp),
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    strokeWidth = 1.5.dp
                                )
                            } else {
                                Text(context.getString(R.string.oav_interpret_again), fontSize = 11.sp)
                            }
                        }
                    }
                }
            }

            // Processando
            AnimatedVisibility(visible = isProcessing) {
                // A general progress row for the first interpretation and for retries alike.
                Row(
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CircularProgressIndicator(
                        modifier    = Modifier.size(16.dp), strokeWidth = 2.dp,
                        color = Color(0xFF4285F4)
                    )
                    Text(stringResource(R.string.oav_analyzing_speech), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                }
            }

            // Erro
            if (errorMsg.isNotBlank()) {
                // Shown whenever errorMsg is non-blank. It covers recognition errors, a missing
                // API key, an unavailable microphone and failed AI analysis. It is cleared when a
                // new session or a new AI request starts.
                Card(
                    colors   = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    ),
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier          = Modifier.padding(10.dp)
                    ) {
                        Icon(Icons.Default.Warning, null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.width(6.dp))
                        // The error text is shown as given. For analysis failures it includes the
                        // exception message.
                        Text(errorMsg, fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onErrorContainer)
                    }
                }
            }

            // Itens sugeridos pela IA
            AnimatedVisibility(visible = itensSugeridos.isNotEmpty()) {
                // Visible only after a reply produced at least one item. An empty "itens" array
                // leaves this hidden.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier            = Modifier.fillMaxWidth()
                ) {
                    Text(
                        "${stringResource(R.string.oav_suggested_title)}:",
                        fontWeight = FontWeight.Bold, fontSize = 14.sp
                    )
                    // Quantity and price are the trimmed strings built in processarComAI. For
                    // example, 2.0 hours at 35.0 shows as "2 h × 35€".
                    itensSugeridos.forEachIndexed { idx, item ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier          = Modifier
                                .fillMaxWidth()
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant,
                                    RoundedCornerShape(6.dp)
                                )
                                .padding(8.dp)
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // The item's description as the AI returned it.
                                Text(item.descricao, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                                Text(
                                    "${item.quantidade} ${item.unidade} × ${item.precoUnitario}€",
                                    fontSize = 11.sp, color = MaterialTheme.colorScheme.outline
                                )
                            }
                            // Items that are not in the pending queue get a green check. Pending
                            // items lose their check only once the dialog removes them from the
                            // queue.
                            if (item !in itensPendentes) {
                                IconButton(onClick = {}, modifier = Modifier.size(24.dp)) {
                                    Icon(
                                        Icons.Default.CheckCircle, null,
                                        modifier = Modifier.size(16.dp),
                                        tint = Color(0xFF4CAF50)
                                    )
                                }
                            }
                        }
                    }

                    // Botão incluir tudo
                    Row(
                        verticalAlignment     = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier              = Modifier.fillMaxWidth().padding(top = 4.dp)
                    ) {
                        // Clears the suggestions, the queue, the title and the recognized text,
                        // which hides both the list and the retry row. The sheet stays open, and
                        // showAddProduto is not reset here.
                        OutlinedButton(
                            onClick  = {
                                itensSugeridos = emptyList()
                                itensPendentes = emptyList()
                                tituloSugerido = ""
                                textoFalado = ""
                            },
                            modifier = Modifier.weight(1f)
                        ) { Text(stringResource(R.string.common_cancel)) }

                        // Passes the title and every suggested item, including those still pending
                        // or never saved as products. Closing the sheet is left to the caller.
                        Button(
                            onClick  = {
                                onConfirm(tituloSugerido, itensSugeridos)
                            },
                            modifier = Modifier.weight(1f)
                        ) { Text(stringResource(R.string.oav_confirm_include)) }
                    }
                }
            }

            // Spacing below the last section.
            Spacer(Modifier.height(24.dp))
        }
    }

    // Dialog de produto não encontrado na tabela
    showAddProduto?.let { item ->
        val categorias = remember { helper.getProdutoCategorias() }
        // Every field is remembered per item description, so moving to another pending item
        // reinitialises the form with that item's values.
        var nomeProd    by remember(item.descricao) { mutableStateOf(item.descricao) }
        // The price starts as the AI's formatted string, e.g. "12.5", and stays free text until it
        // is saved.
        var precoProd   by remember(item.descricao) { mutableStateOf(item.precoUnitario) }
        // The reference starts empty, since the JSON fields read in processarComAI include no
        // reference.
        var refProd     by remember(item.descricao) { mutableStateOf("") }
        // Defaults to the first category's id, or to 0L when the helper returns no categories.
        var catId       by remember(item.descricao) { mutableStateOf(categorias.firstOrNull()?.id ?: 0L) }
        // Whether the category dropdown list is open.
        var catExpanded by remember(item.descricao) { mutableStateOf(false) }

        // Each of the three exits moves on to another pending item. Dismissing leaves the item in
        // the queue and shows the one after it: with pending [A, B, C], dismissing B shows C, and
        // dismissing C indexes past the end, so the dialog closes. Both buttons instead remove the
        // item first, so indexOfFirst finds nothing and returns -1. Index 0 then shows the first
        // remaining item, or null when the queue is empty.
        AlertDialog(
            onDismissRequest = {
                showAddProduto = null
                showAddProduto = itensPendentes.getOrNull(
                    itensPendentes.indexOfFirst { it.descricao == item.descricao } + 1
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    // Confirma — guarda na tabela E usa no orçamento
                    if (nomeProd.isNotBlank()) {
                        // The save runs on IO and the dialog does not wait for it. The trimmed
                        // name is saved, and a comma decimal is accepted: "12,50" becomes 12.5,
                        // while unparsable text becomes 0.0. The item already in the quote keeps
                        // the AI's values, not the edited ones.
                        scope.launch(Dispatchers.IO) {
                            // Saved products are always active and use the selected catId, which
                            // is 0L when no category exists.
                            helper.saveProduto(
                                Produto(
                                    categoriaId    = catId,
                                    nome           = nomeProd.trim(),
                                    preco          = precoProd.replace(",", ".").toDoubleOrNull() ?: 0.0,
                                    referencia     = refProd,
                                    ativo          = true
                                )
                            )
                        }
                    }
                    // Continua para o próximo item pendente
                    itensPendentes = itensPendentes.filter { it.descricao != item.descricao }
                    showAddProduto = itensPendentes.getOrNull(
                        itensPendentes.indexOfFirst { it.descricao == item.descricao } + 1
                    )
                }) { Text(stringResource(R.string.oav_add_to_table_and_quote), fontSize = 12.sp) }
            },
            dismissButton = {
                TextButton(onClick = {
                    // Só inclui no orçamento sem guardar
                    itensPendentes = itensPendentes.filter { it.descricao != item.descricao }
                    showAddProduto = itensPendentes.getOrNull(
                        itensPendentes.indexOfFirst { it.descricao == item.descricao } + 1
                    )
                }) { Text(stringResource(R.string.oav_just_to_quote), fontSize = 12.sp) }
            },
            icon  = { Icon(Icons.Default.Add, null) },
            title = { Text(stringResource(R.string.oav_add_to_table_question), fontWeight = FontWeight.Bold, fontSize = 14.sp) },
            text  = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Names the unmatched item using the AI's description, not the edited name.
                    Text(
                        stringResource(
                            R.string.oav_item_not_in_table,
                            item.descricao
                        ),
                        fontSize = 13.sp
                    )
                    // The product name. A blank name makes the confirm button skip the save but
                    // still advance the queue.
                    OutlinedTextField(
                        value         = nomeProd,
                        onValueChange = { nomeProd = it },
                        label         = { Text(stringResource(R.string.common_name)) },
                        modifier      = Modifier.fillMaxWidth(),
                        singleLine    = true
                    )
                    // Optional reference, stored as typed.
                    OutlinedTextField(
                        value         = refProd,
                        onValueChange = { refProd = it },
                        label         = { Text(stringResource(R.string.oav_reference_optional)) },
                        modifier      = Modifier.fillMaxWidth(),
                        singleLine    = true
                    )
                    // Free text, so a comma or a dot can be typed. Conversion happens only at
                    // save.
                    OutlinedTextField(
                        value         = precoProd,
                        onValueChange = { precoProd = it },
                        label         = { Text(stringResource(R.string.common_price_euro)) },
                        modifier      = Modifier.fillMaxWidth(),
                        singleLine    = true
                    )
                    // With no categories the dropdown is omitted entirely, and the saved product
                    // keeps the default catId.
                    if (categorias.isNotEmpty()) {
                        ExposedDropdownMenuBox(
                            expanded         = catExpanded,
                            onExpandedChange = { catExpanded = it }
                        ) {
                            // Read-only anchor. It shows the selected category's name, or the
                            // generic category label if the id matches none.
                            OutlinedTextField(
                                value         = categorias.find { it.id == catId }?.nome ?: stringResource(R.string.common_category),
                                onValueChange = {},
                                readOnly      = true,
                                label         = { Text(stringResource(R.string.common_category)) },
                                trailingIcon  = { ExposedDropdownMenuDefaults.TrailingIcon(catExpanded) },
                                colors        = ExposedDropdownMenuDefaults.outlinedTextFieldColors(),
                                modifier      = Modifier.fillMaxWidth().menuAnchor()
                            )
                            // The list opens and closes through catExpanded. Tapping outside only
                            // closes it.
                            ExposedDropdownMenu(
                                expanded         = catExpanded,
                                onDismissRequest = { catExpanded = false }
                            ) {
                                // Picking a category stores its id and closes the list.
                                categorias.forEach { cat ->
                                    DropdownMenuItem(
                                        text    = { Text(cat.nome, fontSize = 13.sp) },
                                        onClick = { catId = cat.id; catExpanded = false }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

// ─── IA Voz: envia o texto falado à API da Anthropic ──────────────────────────
// Converte a resposta em itens de orçamento, assinalando os que não estão na tabela de preços
private fun processarComAI(
    texto: String,
    context: Context,
    scope: CoroutineScope,
    setError: (String) -> Unit,
    setProcessing: (Boolean) -> Unit,
    helper: DatabaseHelper,
    setTitulo: (String) -> Unit,
    setItens: (List<ItemUI>) -> Unit,
    setPendentes: (List<ItemUI>) -> Unit,
    setShowAdd: (ItemUI?) -> Unit,
    apiKey: String
) {

    // A blank key fails immediately on the calling thread. No processing flag is set and no
    // coroutine is launched.
    if (apiKey.isBlank()) {
        setError(context.getString(R.string.oav_api_key_missing))
        return
    }
    // Set before launching, so the spinner shows at once. The error is cleared so that a stale
    // message does not sit beside the new attempt.
    setProcessing(true)
    setError("")

    // The database read, the network call and the JSON parsing all run on IO. The state setters
    // are invoked only on Main, further down.
    scope.launch(Dispatchers.IO) {
        try {
            // The products come from the same helper the dialog saves into, so products added in
            // one run are part of the table sent on the next run.
            val produtos = helper.getTodosProdutos(true)
            // With no products, a placeholder sentence is sent instead of an empty table, and the
            // AI is still asked to price the items.
            val tabelaTxt = if (produtos.isEmpty()) {
                context.getString(R.string.oav_no_products_table)
            } else {
                // Each product becomes one line of OrcamentoAiVoiceSheetTabelaTxt.
                produtos.joinToString("\n", transform = OrcamentoAiVoiceSheetTabelaTxt)
            }

            // Fixes the reply to a single JSON object. The key names in this template must match
            // those read below: titulo, itens, descricao, quantidade, precoUnitario, unidade and
            // naTabelaPrecos.
            val systemPrompt = """
És um assistente de orçamentos para uma empresa portuguesa.
O utilizador vai descrever verbalmente o que quer incluir num orçamento.
Tens acesso à tabela de preços da empresa.
Devolve APENAS um JSON válido, sem texto antes ou depois, com esta estrutura exacta:
{
  "titulo": "título curto descritivo do orçamento",
  "itens": [
    {
      "descricao": "nome do item",
      "quantidade": 1.0,
      "precoUnitario": 0.0,
      "unidade": "",
      "naTabelaPrecos": true,
      "referenciaEncontrada": "ref se encontrou na tabela"
    }
  ]
}
Regras:
- Se o item estiver na tabela de preços, usa exatamente o nome e preço da tabela e marca naTabelaPrecos:true
- Se não estiver, estima um preço razoável e marca naTabelaPrecos:false
- quantidade pode ser decimal (ex: 2.5 para "duas horas e meia")
- Infere quantidades a partir do discurso ("dois", "três unidades", etc.)
- Se o utilizador disser um preço explicitamente, usa esse preço
""".trimIndent()

            // The user turn carries the price table first, then the recognized sentence in quotes,
            // then the request for the JSON quote. All three labels come from string resources.
            val userMsg = """
${context.getString(R.string.oav_company_price_table)}
$tabelaTxt

${context.getString(R.string.oav_user_said)}
"$texto"

${context.getString(R.string.oav_generate_quote_json)}
""".trimIndent()

            // The request, its HTTP errors and the first content block's text, as chamarAi does for every AI call.
            val rawText    = chamarAi(context, apiKey, systemPrompt, userMsg)

            // Parse do JSON devolvido pelo Claude
            val cleaned   = rawText.trim()
                .removePrefix("```json").removeSuffix("```").trim()
            // Markdown code fences are stripped first, so "```json {…} ```" parses as "{…}". Text
            // before or after the object makes the constructor throw, which ends up in the catch
            // below.
            val parsedObj = JSONObject(cleaned)
            // A missing title becomes an empty string rather than an error.
            val titulo    = parsedObj.optString("titulo", "")
            // A missing or non-array "itens" throws, and the run ends with the analysis error.
            val itensArr  = parsedObj.getJSONArray("itens")

            // Every parsed item goes into this list, in the AI's order.
            val novosItens     = mutableListOf<ItemUI>()
            // The subset flagged as missing from the price table. It holds the same instances as
            // novosItens.
            val porAdicionar   = mutableListOf<ItemUI>()

            // An empty array yields no items and no pending queue, so neither the list nor the
            // dialog appears.
            for (i in 0 until itensArr.length()) {
                val io        = itensArr.getJSONObject(i)
                // Numbers are turned into strings and a trailing ".0" is dropped: 3.0 becomes "3",
                // while 2.5 stays "2.5". A missing quantity becomes "1" and a missing price "0".
                // Large values such as 1.0E7 keep their exponent form, because they do not end in
                // ".0".
                val itemUI    = ItemUI(
                    descricao     = io.optString("descricao", ""),
                    quantidade    = io.optDouble("quantidade", 1.0).toString()
                        .let { if (it.endsWith(".0")) it.dropLast(2) else it },
                    precoUnitario = io.optDouble("precoUnitario", 0.0).toString()
                        .let { if (it.endsWith(".0")) it.dropLast(2) else it },
                    unidade       = io.optString("unidade", "")
                )

                // Every item goes into the quote, whether or not it matched the table.
                novosItens.add(itemUI)
                // Only an explicit false makes an item pending. A missing flag defaults to true,
                // so the item is treated as found in the table.
                if (!io.optBoolean("naTabelaPrecos", true)) porAdicionar.add(itemUI)
            }

            // Results are published together on the main thread. setShowAdd opens the dialog on
            // the first pending item, and the processing flag is cleared last.
            withContext(Dispatchers.Main) {
                setTitulo(titulo)
                setItens(novosItens)
                setPendentes(porAdicionar)
                setShowAdd(porAdicionar.firstOrNull())
                setProcessing(false)
            }

        } catch (e: Exception) {
            // Any exception in the run lands here, whether from the database read, the AI call or
            // JSON parsing. The message is shown inside the error string, or an empty string if it
            // is null. Earlier suggestions stay on screen, because none of the result setters run.
            withContext(Dispatchers.Main) {
                setError(context.getString(R.string.oav_analyze_error, e.message ?: ""))
                setProcessing(false)
            }
        }
    }
}

/** processarComAI over the voice sheets' states: the edited recognized text, its results written back. */
internal fun processarTextoFalado(
    textoFalado: MutableState<String>,
    apiKey: String,
    context: Context,
    scope: CoroutineScope,
    errorMsg: MutableState<String>,
    isProcessing: MutableState<Boolean>,
    db: DatabaseHelper,
    tituloSugerido: MutableState<String>,
    itensSugeridos: MutableState<List<ItemUI>>,
    itensPendentes: MutableState<List<ItemUI>>,
    showAddProduto: MutableState<ItemUI?>
) = processarComAI(
    textoFalado.value, context, scope, { errorMsg.value = it }, { isProcessing.value = it }, db,
    { tituloSugerido.value = it }, { itensSugeridos.value = it }, { itensPendentes.value = it }, { showAddProduto.value = it },
    apiKey
)
