/*
 * Reads both text states at each call and reports the outcome of a send attempt as a short toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.telephony.SmsManager
import android.widget.Toast

import androidx.compose.runtime.MutableState

// Sends the current SMS message to the test phone number, splitting it into parts if needed.
internal class TestSmsSender(
    private val context: Context,
    private val testPhone: MutableState<String>,
    private val smsMessage: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Blank means empty or whitespace-only, so a field holding only spaces still gets the
        // fill-in prompt instead of a send.
        if (!testPhone.value.isBlank() && !smsMessage.value.isBlank()) {
            try {
                val manager = SmsManager.getDefault()
                val list = manager.divideMessage(smsMessage.value)
                // With null sent and delivery intents nothing reports delivery, so the success
                // toast only means this call returned without throwing.
                manager.sendMultipartTextMessage(testPhone.value, null, list, null, null)
                Toast.makeText(context, "Test SMS sent", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Failed to send test SMS", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Fill test phone and SMS message", Toast.LENGTH_SHORT).show()
        }
    }
}
