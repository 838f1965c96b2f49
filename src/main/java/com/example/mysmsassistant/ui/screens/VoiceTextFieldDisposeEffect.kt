/*
 * Destroys the VoiceTextField's speech recognizer on dispose and empties the shared state that
 * holds it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// VoiceTextFieldDisposeEffect
// Destrói recognizer de voz do VoiceTextField no dispose.
class VoiceTextFieldDisposeEffect(
    private val speechRecognizer: MutableState<android.speech.SpeechRecognizer?>,
) : DisposableEffectResult {
    override fun dispose() {
        voiceSpeechRecognizer(speechRecognizer)?.destroy()
        // Clearing the state keeps later code from reaching the already destroyed instance.
        setVoiceSpeechRecognizer(speechRecognizer, null)
    }

}
