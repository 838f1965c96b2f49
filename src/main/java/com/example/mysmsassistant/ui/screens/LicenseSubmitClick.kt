/*
 * Handles the tap that submits a license key and email. Blank input is rejected with a toast;
 * otherwise the loading flag is set and LicenseManager validates the input in a coroutine on the
 * given scope. The reply's status picks the path: active or demo saves the license, copies it into
 * the shown state fields and moves to the main screen, and expired clears the stored license. Any
 * other status only shows a message.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mysmsassistant.LicenseManager
import com.example.mysmsassistant.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed straight in as a click callback.
 */
internal class LicenseSubmitClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val inputKey: MutableState<String>,
    private val inputEmail: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val navController: NavController,
    private val licenseKey: MutableState<String>,
    private val email: MutableState<String>,
    private val expiresAt: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (readInputKey(inputKey).isBlank() || readInputEmail(inputEmail).isBlank()) {
            Toast.makeText(context, context.getString(R.string.enter_license_key_prompt), Toast.LENGTH_SHORT).show()
            return
        }
        // The flag is cleared as soon as validation returns, before any branch runs, so every
        // reply path ends with loading off.
        setIsLoading(isLoading, true)
        scope.launch {
            // The inputs are read here and again below, inside the coroutine, so edits made while
            // waiting change what is sent or saved.
            val result = LicenseManager.validateLicense(context, readInputKey(inputKey), readInputEmail(inputEmail))
            setIsLoading(isLoading, false)
            // A null result is treated as a connection failure, and the message's format argument
            // is filled with an empty string.
            if (result == null) {
                Toast.makeText(
                    context,
                    context.getString(R.string.connection_error, ""),
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }

            // A missing status becomes an empty string and falls through to the else branch, which
            // reports the key as not found.
            val status = result.optString("status", "")
            val expiresAtStr = result.optString("expires_at", "")
            val isDemo = status == "demo"

            when (status) {
                "active", "demo" -> {
                    LicenseManager.saveLicense(context, readInputKey(inputKey), readInputEmail(inputEmail), expiresAtStr, isDemo)

                    // These copies must run before setInputKey clears the field, or the shown key
                    // would be empty.
                    setLicenseKey(licenseKey, readInputKey(inputKey))
                    setEmail(email, readInputEmail(inputEmail))
                    setExpiresAt(expiresAt, expiresAtStr)
                    setInputKey(inputKey, "")

                    val statusName = if (isDemo) context.getString(R.string.ms_demo) else context.getString(R.string.settings_license_full)
                    Toast.makeText(
                        context,
                        context.getString(
                            R.string.settings_license_active_type_until,
                            statusName,
                            expiresAtStr
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    navController.navigate("main_screen", mainScreenNavOptions)
                }
                "expired" -> {
                    // An expired status also drops any license saved earlier, and the toast still
                    // shows the expiry date.
                    LicenseManager.clearLicense(context)
                    Toast.makeText(
                        context,
                        context.getString(R.string.settings_license_expired_on, expiresAtStr),
                        Toast.LENGTH_LONG
                    ).show()
                }
                "device_mismatch" -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.license_other_device),
                        Toast.LENGTH_LONG
                    ).show()
                }
                "invalid_data" -> {
                    // The reply's own message is used when present; the local string is used only
                    // when the reply has none.
                    Toast.makeText(
                        context,
                        result.optString("message", context.getString(R.string.invalid_data)),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.license_key_not_found),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
