/*
 * Click handler that toggles voice dictation for a text field. It stops the current session when
 * listening, and otherwise starts one with the field's current value and change callback.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

// VoiceTextFieldToggleAction
// Alterna ditado por voz (iniciar/parar).
class VoiceTextFieldToggleAction(
    private val isListening: MutableState<Boolean>,
    private val speechRecognizer: MutableState<android.speech.SpeechRecognizer?>,
    private val partialText: MutableState<String>,
    private val context: Context,
    private val errorMsg: MutableState<String?>,
    private val hasPermission: MutableState<Boolean>,
    private val value: androidx.compose.runtime.State<TextFieldValue>,
    private val onValueChange: (TextFieldValue) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The listening state is read when the click happens, so one instance can both start and
        // stop dictation.
        if (isListening(isListening)) {
            stopListening(speechRecognizer, isListening, partialText)
        } else {
            // Permission, error reporting and recognizer creation are passed to startListening, so
            // this class does no checks itself.
            startListening(
                context,
                errorMsg,
                hasPermission,
                speechRecognizer,
                isListening,
                partialText,
                value,
                onValueChange,
            )
        }

    }

}
