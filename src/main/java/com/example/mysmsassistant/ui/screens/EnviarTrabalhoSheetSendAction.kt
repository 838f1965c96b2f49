/*
 * Sends the edited SMS body straight to the job's client phone and reports the result in a toast.
 * The sheet closes only after a successful send.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Trabalho

internal class EnviarTrabalhoSheetSendAction(
    private val trabalho: Trabalho,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val smsCorpo: MutableState<String>,
) : Function0<Unit> {
  override fun invoke() {
    run {
        val phone = trabalho.clientePhone
        // With a blank phone, a warning is shown, nothing is sent and the sheet stays open.
        if (phone.isBlank()) {
            Toast.makeText(context, context.getString(R.string.od_client_phone_missing), Toast.LENGTH_SHORT).show()
        } else {
            try {
                sendSmsCompat(context, phone, smsCorpo.value)
                Toast.makeText(context, context.getString(R.string.od_sms_sent), Toast.LENGTH_SHORT).show()
                onDismiss()
            } catch (e: Exception) {
                // On failure, the sheet stays open and the text is kept. A null exception message
                // falls back to a fixed label.
                Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_LONG).show()
            }
        }
    }
  }
}
