/*
 * Handles a failed AI processing call by writing a localized error message, which includes the
 * exception's message, into errorMsg and then setting isProcessing to false.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import kotlinx.coroutines.CoroutineScope

/**
 * Corpo do `catch (e: Exception)` em `processarComAI()`:
 * error msg + isProcessing=false.
 */
internal class OrcamentoAiVoiceSheetProcessarComAiError(
    private val context: Context,
    private val e: Exception,
    private val errorMsg: MutableState<String?>,
    private val isProcessing: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // An exception with a null message is formatted with an empty string.
        errorMsg.value = context.getString(R.string.oav_ai_error, e.message ?: "")
        isProcessing.value = false
    }
}
