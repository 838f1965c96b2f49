/*
 * Destroys the speech recognizer held in the shared state when the mic button's disposable effect
 * is torn down.
 */
package com.example.mysmsassistant.ui.screens

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// MicButtonDisposeEffect
// Destroi SpeechRecognizer no dispose do botao.
class MicButtonDisposeEffect(
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
) : DisposableEffectResult {
    override fun dispose() {
        voiceSpeechRecognizer(speechRecognizer)?.destroy()
    }

}
