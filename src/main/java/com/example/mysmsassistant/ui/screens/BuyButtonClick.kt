/*
 * Returns a click handler that builds a purchase URL from the best available email and the trial
 * name through LicenseManager, then opens it with the UriHandler.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

import com.example.mysmsassistant.LicenseManager

internal fun buyButtonClick(
    context: Context,
    uriHandler: UriHandler,
    trialEmailState: MutableState<String>,
    inputEmailState: MutableState<String>,
    emailState: MutableState<String>,
    trialNameState: MutableState<String>,
): () -> Unit = {
    // 🔴 Извлекаем email из разных источников
    val email: String = when {
        // Priority runs from trial email to typed input to saved email; if all are blank, an empty
        // email is passed.
        trialEmailState.getTrialEmail.isNotBlank() -> trialEmailState.getTrialEmail
        inputEmailState.getInputEmail.isNotBlank() -> inputEmailState.getInputEmail
        emailState.getEmail.isNotBlank() -> emailState.getEmail
        else -> ""
    }

    val buyUrl = LicenseManager.buildBuyUrl(context, email, trialNameState.getTrialName)
    uriHandler.openUri(buyUrl)
}
