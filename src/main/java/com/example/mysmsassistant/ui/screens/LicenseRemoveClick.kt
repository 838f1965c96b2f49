/*
 * Click action that calls removerLicenca with the context, then blanks the key, e-mail and expiry
 * states supplied by the caller, and shows a short confirmation toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.example.mysmsassistant.R

// Remove dados de licença salvos
internal class LicenseRemoveClick(
    private val context: Context,
    private val licenseKeyDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val expiresAtDelegate: MutableState<String>
) : () -> Unit {
    private var licenseKey by licenseKeyDelegate
    private var email by emailDelegate
    private var expiresAt by expiresAtDelegate

    override fun invoke() {
        removerLicenca(context)
        // Blanking the caller's states lets the screen drop the old license values on its next
        // recomposition.
        licenseKey = ""
        email = ""
        expiresAt = ""
        Toast.makeText(
            context,
            context.getString(R.string.license_removed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
