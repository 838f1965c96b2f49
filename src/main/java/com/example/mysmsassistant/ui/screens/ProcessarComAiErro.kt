/*
 * Publishes a failed AI processing run to the screen's shared state and ends the busy flag.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.R

internal suspend fun processarComAiErro(
    context: Context,
    e: Exception,
    errorMsg: MutableState<String?>,
    isProcessing: MutableState<Boolean>,
) {
    // A null exception message is formatted as an empty string.
    errorMsg.value = context.getString(R.string.oav_ai_error, e.message ?: "")
    isProcessing.value = false
}
