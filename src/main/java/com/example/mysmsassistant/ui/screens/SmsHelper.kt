package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.telephony.SmsManager

/**
 * Sends a convocation SMS through the device's SmsManager, split into carrier-sized parts as the
 * other RSVP senders do. The event and question only name the message for the caller.
 */
internal class SmsHelper(private val context: Context) {
    fun sendSms(phoneNumber: String, message: String, eventName: String, eventDate: String?, idQuestion: Int?) {
        val sms = SmsManager.getDefault()
        sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null)
    }
}
