/*
 * Returns a click handler that checks that the trial email and name are both non-blank, turns
 * loading on and runs startTrial in the given scope. If either is blank, it shows a short toast
 * asking for them. The company field is not checked.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.mysmsassistant.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun trialButtonClick(
    context: Context,
    scope: CoroutineScope,
    trialEmailState: MutableState<String>,
    trialNameState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    navController: NavController,
    trialCompanyState: MutableState<String>,
    licenseKeyState: MutableState<String>,
    emailState: MutableState<String>,
    expiresAtState: MutableState<String>,
    inputEmailState: MutableState<String>,
): () -> Unit = {
    if (trialEmailState.getTrialEmail.isNotBlank() && trialNameState.getTrialName.isNotBlank()) {
        // Loading is set before launching because startTrial turns it off once its request
        // returns.
        setIsLoading(isLoadingState, true)
        scope.launch {
            startTrial(context, navController, trialEmailState, trialNameState, trialCompanyState, isLoadingState, licenseKeyState, emailState, expiresAtState, inputEmailState)
        }
    } else {
        Toast.makeText(context, context.getString(R.string.settings_fill_name_email), Toast.LENGTH_SHORT).show()
    }
}
