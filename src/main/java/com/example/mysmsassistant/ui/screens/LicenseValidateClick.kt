/*
 * Click action that sends the current key and e-mail to LicenseManager.validateLicense in the
 * given scope and reacts to the returned status. Active and demo results are saved with the
 * server's expiry. Expired and unrecognised results wipe the license and the shared fields. Device
 * mismatch and invalid data only show a message.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.example.mysmsassistant.LicenseManager
import com.example.mysmsassistant.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Valida licença no servidor ao tocar "Validar Licença"
internal class LicenseValidateClick(
    private val scope: CoroutineScope,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val context: Context,
    private val licenseKeyDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val expiresAtDelegate: MutableState<String>
) : () -> Unit {
    /**
     * These delegated properties read and write the caller's MutableState objects, so each
     * assignment here recomposes the screen.
     */
    private var isLoading by isLoadingDelegate
    private var licenseKey by licenseKeyDelegate
    private var email by emailDelegate
    private var expiresAt by expiresAtDelegate

    override fun invoke() {
        // Raised synchronously, so the screen shows loading before the request starts.
        isLoading = true
        scope.launch {
            val resp = LicenseManager.validateLicense(
                context,
                licenseKey,
                email
            )
            // Lowered before any branching, so a null response and a real response both end the
            // loading state.
            isLoading = false
            // A null response is reported as a connection error, and an empty string fills the
            // message's format argument.
            if (resp == null) {
                Toast.makeText(
                    context,
                    context.getString(R.string.connection_error, ""),
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }

            // Missing fields default to an empty string, so a response without a status falls
            // through to the else branch.
            val status = resp.optString("status", "")
            val serverExpires = resp.optString("expires_at", "")

            when (status) {
                "active", "demo" -> {
                    // Demo and active take the same path, and only this flag and the toast label
                    // differ between them.
                    val isDemo = status == "demo"
                    LicenseManager.saveLicense(
                        context,
                        licenseKey,
                        email,
                        serverExpires,
                        isDemo
                    )
                    expiresAt = serverExpires
                    Toast.makeText(
                        context,
                        context.getString(
                            R.string.settings_license_active_type_until,
                            if (isDemo) context.getString(R.string.ms_demo)
                            else context.getString(R.string.settings_license_full),
                            serverExpires
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }

                "expired" -> {
                    // An expired license is cleared both in storage and in the shared fields.
                    LicenseManager.clearLicense(context)
                    licenseKey = ""
                    email = ""
                    expiresAt = ""
                    Toast.makeText(
                        context,
                        context.getString(
                            R.string.settings_license_expired_on,
                            serverExpires
                        ),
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
                    // The server's own message is preferred, and the local invalid-data text is
                    // used only when that message is absent.
                    Toast.makeText(
                        context,
                        resp.optString(
                            "message",
                            context.getString(R.string.invalid_data)
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    // Any other status, including an empty one, is treated as an unknown key and
                    // wipes the license.
                    LicenseManager.clearLicense(context)
                    licenseKey = ""
                    email = ""
                    expiresAt = ""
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
