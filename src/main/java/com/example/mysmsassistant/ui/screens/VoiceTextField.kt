/*
 * Adds voice dictation to an OutlinedTextField. The trailing icon's click action, built from the
 * field's shared states, starts or stops a SpeechRecognizer. While listening, partial words show
 * as supporting text, and the final words are appended to the field's current text with the caret
 * at the end. startListening checks permission and availability, creates a fresh recognizer and
 * stores it in shared state. The listener's finish step clears that state and destroys the
 * recognizer after either results or an error, while stopListening only asks it to stop. A String
 * overload keeps its own TextFieldValue in step with the caller's string, and launchVoiceInput
 * dictates through an activity result launcher instead.
 */
package com.example.mysmsassistant.ui.screens

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.State
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.ContextCompat
import com.example.mysmsassistant.R

// Campo de texto com ditado por voz (SpeechRecognizer): o texto reconhecido junta-se ao fim do campo.
@Composable
fun VoiceTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    placeholder: String? = null,
) {
    val context = LocalContext.current
    val isListening = remember { mutableStateOf(false) }
    val speechRecognizer = remember { mutableStateOf<SpeechRecognizer?>(null) }
    val partialText = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Checked once on first composition; startListening checks again on each press.
    val hasPermission = remember { mutableStateOf(hasRecordAudio(context)) }
    // The field's text when a result comes, with what was typed while listening.
    val currentValue = rememberUpdatedState(value)
    // Keyed on Unit, so it is set up once and disposed only when the field leaves the composition.
    DisposableEffect(Unit) { VoiceTextFieldDisposeEffect(speechRecognizer) }
    // While listening, this shows the partial words, or the listening prompt before any arrive.
    // Otherwise it shows the last error; when that is null the field has no supporting text.
    val supporting = if (isListening.value) partialText.value.ifBlank { stringResource(R.string.listening) } else errorMsg.value
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        trailingIcon = {
            IconButton(
                onClick = VoiceTextFieldToggleAction(
                    isListening, speechRecognizer, partialText, context, errorMsg, hasPermission, currentValue, onValueChange,
                )
            ) { VoiceTextFieldIcon(isListening, hasPermission) }
        },
        supportingText = supporting?.let { { Text(it) } },
        minLines = minLines,
        maxLines = maxLines,
        modifier = modifier,
    )
}

// Versão para estados String.
@Composable
fun VoiceTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
) {
    var fieldValue by remember { mutableStateOf(TextFieldValue(value)) }
    // Only a change coming from the caller replaces the text, and it puts the caret at the end.
    // For example, if the caller clears the value to an empty string, the field becomes empty with
    // the caret at 0.
    if (fieldValue.text != value) fieldValue = fieldValue.copy(text = value, selection = TextRange(value.length))
    VoiceTextField(
        value = fieldValue,
        onValueChange = { fieldValue = it; onValueChange(it.text) },
        label = label,
        modifier = modifier,
        minLines = minLines,
        maxLines = maxLines,
        placeholder = placeholder,
    )
}

internal fun isListening(state: MutableState<Boolean>): Boolean = state.value

internal fun setMicListening(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun voicePermission(state: MutableState<Boolean>): Boolean = state.value

internal fun voiceSpeechRecognizer(state: MutableState<SpeechRecognizer?>): SpeechRecognizer? = state.value

internal fun setVoiceSpeechRecognizer(state: MutableState<SpeechRecognizer?>, value: SpeechRecognizer?) {
    state.value = value
}

private fun hasRecordAudio(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

private fun speechIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    // Asks for free-form speech in European Portuguese; only startListening also asks for partial
    // results.
    putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-PT")
}

internal fun stopListening(
    speechRecognizer: MutableState<SpeechRecognizer?>,
    isListening: MutableState<Boolean>,
    partialText: MutableState<String>,
) {
    // O reconhecedor ainda entrega o resultado final (onResults), que o destrói.
    speechRecognizer.value?.stopListening()
    // Listening state and partial text are cleared at once. The recognizer reference stays until
    // its final callback runs finish().
    isListening.value = false
    partialText.value = ""
}

internal fun startListening(
    context: Context,
    errorMsg: MutableState<String?>,
    hasPermission: MutableState<Boolean>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    isListening: MutableState<Boolean>,
    partialText: MutableState<String>,
    value: State<TextFieldValue>,
    onValueChange: (TextFieldValue) -> Unit,
) {
    // The permission is checked again here, so a grant made after the field first composed is
    // picked up.
    hasPermission.value = hasRecordAudio(context)
    // Missing permission is reported before an unavailable recognizer; either message stops the
    // start.
    errorMsg.value = when {
        !hasPermission.value -> context.getString(R.string.microphone_permission_needed)
        !SpeechRecognizer.isRecognitionAvailable(context) -> context.getString(R.string.voice_not_available)
        else -> null
    }
    if (errorMsg.value != null) return
    // Any earlier recognizer is destroyed before a new one takes its place in the shared state.
    speechRecognizer.value?.destroy()
    val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
    speechRecognizer.value = recognizer
    recognizer.setRecognitionListener(object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            // Only the first, best-ranked match is used; no match gives an empty string.
            val spoken = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
            if (spoken.isNotBlank()) {
                // The text is read from the State, so words typed during listening are kept. For
                // example, "Orçamento: casa" with "pintar a sala" becomes "Orçamento: casa pintar
                // a sala".
                val novo = if (value.value.text.isBlank()) spoken else value.value.text.trimEnd() + " " + spoken
                onValueChange(TextFieldValue(novo, TextRange(novo.length)))
            }
            // This runs even when nothing was heard, so the session always ends here.
            finish()
        }
        override fun onPartialResults(partialResults: Bundle?) {
            partialText.value = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
        }
        // An error only ends the session; no message is shown.
        override fun onError(error: Int) = finish()
        private fun finish() {
            isListening.value = false
            partialText.value = ""
            recognizer.destroy()
            // The shared reference is cleared only when it still points at this recognizer, so a
            // newer one started in the meantime is left in place.
            if (speechRecognizer.value === recognizer) speechRecognizer.value = null
        }
        // RecognitionListener requires these callbacks; the field does not use them.
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    })
    recognizer.startListening(speechIntent().putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true))
    isListening.value = true
}

// Ditado pelo reconhecedor do sistema: target diz ao ecrã a que campo se destina o resultado.
internal fun launchVoiceInput(
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    voiceTarget: MutableState<String>,
    target: String,
) {
    // The target is set before launching, so the screen's result handler knows which field gets
    // the words.
    voiceTarget.value = target
    try {
        speechLauncher.launch(speechIntent())
    } catch (e: ActivityNotFoundException) {
        // Thrown when no activity on the device handles the speech intent.
        Toast.makeText(context, R.string.voice_not_available, Toast.LENGTH_SHORT).show()
    }
}
