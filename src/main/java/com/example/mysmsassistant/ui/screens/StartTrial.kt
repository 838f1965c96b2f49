/*
 * Requests a trial license from LicenseManager and reports the outcome with a toast. Loading is
 * switched off as soon as the request returns, before the result is checked. On a created or
 * existing trial with a key, the license is saved as a demo and the key, email, expiry and input
 * email states are filled. It then navigates to main_screen, dropping settings_screen from the
 * back stack.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.mysmsassistant.LicenseManager
import com.example.mysmsassistant.R

internal suspend fun startTrial(
    context: Context,
    navController: NavController,
    trialEmailState: MutableState<String>,
    trialNameState: MutableState<String>,
    trialCompanyState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    licenseKeyState: MutableState<String>,
    emailState: MutableState<String>,
    expiresAtState: MutableState<String>,
    inputEmailState: MutableState<String>,
) {
    val trialData = LicenseManager.createTrial(
        context = context,
        email = trialEmailState.getTrialEmail,
        fullName = trialNameState.getTrialName,
        companyName = trialCompanyState.getTrialCompany
    )

    setIsLoading(isLoadingState, false)

    // A null result is treated as a connection failure, and the error string gets an empty
    // argument.
    if (trialData == null) {
        Toast.makeText(
            context,
            context.getString(R.string.connection_error, ""),
            Toast.LENGTH_LONG
        ).show()
        return
    }

    // Missing fields default to empty, so an absent status falls through to the generic message
    // branch.
    val status = trialData.optString("status", "")
    val licenseKey = trialData.optString("license_key", "")
    val expiresAt = trialData.optString("expires_at", "")

    // A matching status alone is not enough: a blank key also falls through to the message branch.
    if ((status == "created" || status == "existing") && licenseKey.isNotBlank()) {
        LicenseManager.saveLicense(
            context = context,
            licenseKey = licenseKey,
            email = trialEmailState.getTrialEmail,
            expiresAt = expiresAt,
            isDemo = true
        )
        setLicenseKey(licenseKeyState, licenseKey)
        setEmail(emailState, trialEmailState.getTrialEmail)
        setExpiresAt(expiresAtState, expiresAt)
        setInputEmail(inputEmailState, trialEmailState.getTrialEmail)

        Toast.makeText(
            context,
            context.getString(R.string.settings_trial_created_until, expiresAt),
            Toast.LENGTH_LONG
        ).show()

        navController.navigate("main_screen", mainScreenNavOptions)
    } else if (status == "expired") {
        Toast.makeText(
            context,
            context.getString(R.string.settings_trial_expired_buy_now),
            Toast.LENGTH_LONG
        ).show()
    } else {
        // The server's own message is shown when present, and server_error only when the message
        // field is absent.
        Toast.makeText(
            context,
            trialData.optString("message", context.getString(R.string.server_error)),
            Toast.LENGTH_LONG
        ).show()
    }
}
