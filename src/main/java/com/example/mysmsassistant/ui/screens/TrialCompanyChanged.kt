/*
 * Text-field handler that stores each new company value, unchanged, in its state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun trialCompanyChanged(trialCompanyState: MutableState<String>): (String) -> Unit = { value ->
    setTrialCompany(trialCompanyState, value)
}
