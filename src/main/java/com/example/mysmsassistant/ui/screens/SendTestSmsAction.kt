/*
 * Sends one test SMS to a typed number, using the first matching client's data to fill the
 * message's placeholders. It checks the number and the message first, raises the sending flag,
 * builds and sends the text, then writes a success or error message to the result state and lowers
 * the flag.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.telephony.SmsManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue
import com.example.mysmsassistant.R

class SendTestSmsAction(
    private val context: Context,
    private val matchingClients: SnapshotStateList<Map<String, String>>,
    private val testNumber: MutableState<String>,
    private val testResult: MutableState<String?>,
    private val mensagem: MutableState<TextFieldValue>,
    private val testSending: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Spaces are removed, so "912 345 678" becomes "912345678".
        val numero = testNumber.value.replace(" ", "").trim()
        if (numero.isBlank()) {
            testResult.value = context.getString(R.string.cc_enter_phone_number)
            return
        }
        if (mensagem.value.text.isBlank()) {
            testResult.value = context.getString(R.string.cc_write_message_first)
            return
        }
        testSending.value = true
        testResult.value = null
        try {
            // With no matching client the map is empty and placeholders stay as typed.
            val primeiroCliente = matchingClients.firstOrNull() ?: emptyMap()
            // Each key replaces its braced form: "Olá {name}" with name Ana gives "Olá Ana".
            val msgFinal = primeiroCliente.entries.fold(mensagem.value.text) { acc, (chave, valor) ->
                acc.replace("{$chave}", valor)
            }
            val smsManager = SmsManager.getDefault()
            val msgFinalLimpa = removerAcentos(msgFinal)
            // Text too long for one SMS is split into several parts and sent as one multipart
            // message.
            val parts = smsManager.divideMessage(msgFinalLimpa)
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(numero, null, ArrayList(parts), null, null)
            } else {
                smsManager.sendTextMessage(numero, null, msgFinalLimpa, null, null)
            }
            val nomeDestinatario = primeiroCliente["name"]?.let { context.getString(R.string.cc_test_data_from_client, it) } ?: ""
            testResult.value = context.getString(R.string.cc_test_sms_sent_to, numero, nomeDestinatario)
        } catch (e: Exception) {
            testResult.value = context.getString(R.string.error_message, e.message ?: "")
        }
        testSending.value = false
    }
}
