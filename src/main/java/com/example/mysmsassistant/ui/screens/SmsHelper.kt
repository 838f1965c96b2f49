package com.example.mysmsassistant.ui.screens

import android.content.Context

/**
 * Sends a convocation SMS with sendSmsCompat. The event and question only name the message for
 * the caller.
 */
internal class SmsHelper(private val context: Context) {
    fun sendSms(phoneNumber: String, message: String, eventName: String, eventDate: String?, idQuestion: Int?) {
        sendSmsCompat(context, phoneNumber, message)
    }
}
