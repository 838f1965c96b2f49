/*
 * Text-field handler that stores the email with leading and trailing whitespace trimmed.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun trialEmailChanged(trialEmailState: MutableState<String>): (String) -> Unit = { value ->
    setTrialEmail(trialEmailState, value.trim())
}
