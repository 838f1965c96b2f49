/*
 * Receives speech recognizer callbacks for the mic button, sets the listening flag when the
 * recognizer is ready, and hands the final transcript to onResult. After any error or final result
 * it destroys the recognizer and clears the shared recognizer state, so each dictation uses a
 * fresh instance. Partial results and audio-level callbacks are ignored.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// MicRecognitionListener
// Estado de dictado (ouvir/parar) no botao de microfone.
class MicRecognitionListener(
    private val isListening: MutableState<Boolean>,
    private val appendMode: Boolean,
    private val currentText: String,
    private val onResult: (String) -> Unit,
    private val recognizer: android.speech.SpeechRecognizer,
    private val speechRecognizer: MutableState<android.speech.SpeechRecognizer?>,
) : android.speech.RecognitionListener {
    /**
     * Listening is marked only once the recognizer reports it is ready, not when the start is
     * requested.
     */
    override fun onReadyForSpeech(params: android.os.Bundle?) {
        setMicListening(isListening, true)
    }

    override fun onBeginningOfSpeech() {
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    override fun onBufferReceived(buffer: ByteArray?) {
    }

    override fun onEndOfSpeech() {
    }

    /**
     * The error code is not inspected, so every error ends the session the same way.
     */
    override fun onError(error: Int) {
        setMicListening(isListening, false)
        recognizer.destroy()
        setVoiceSpeechRecognizer(speechRecognizer, null)
    }

    override fun onResults(
        results: android.os.Bundle?
    ) {
        // finalRecognizedText
        // Concatena o resultado final com texto ja existente no campo (modo append).
        val finalRecognizedText = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""
        // A blank or missing transcript skips onResult, so the field keeps its text. In append
        // mode "Olá" plus "mundo" gives "Olá mundo", and "Olá " plus "mundo" also gives "Olá
        // mundo" because no second space is added.
        if (finalRecognizedText.isNotBlank()) {
            val result = if (appendMode && currentText.isNotBlank()) {
                "$currentText${if (!currentText.endsWith(" ")) " " else ""}$finalRecognizedText"
            } else finalRecognizedText
            onResult(result)
        }
        // This cleanup runs whether or not a result was delivered.
        setMicListening(isListening, false)
        recognizer.destroy()
        setVoiceSpeechRecognizer(speechRecognizer, null)
    }

    override fun onPartialResults(
        partialResults: android.os.Bundle?
    ) {
    }

    override fun onEvent(eventType: Int, params: android.os.Bundle?) {
    }

}
