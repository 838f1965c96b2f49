// A stand-in for the phone's SMS service on Robolectric, which has none: SmsManager.divideMessage
// asks that service for the subscription and throws "Sms is not supported" without it. This shadow
// of SmsManager splits a text into parts of 160 characters (153 each when there are several) and
// keeps every text sent, where Robolectric's own shadow keeps only the last one (it still does).
// Registered by shadows= in robolectric.properties.
package com.example.mysmsassistant.stubs

import android.app.PendingIntent
import android.telephony.SmsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSmsManager

@Implements(SmsManager::class)
class ShadowSmsService : ShadowSmsManager() {
    @Implementation
    fun divideMessage(text: String): ArrayList<String> =
        if (text.length <= 160) arrayListOf(text) else ArrayList(text.chunked(153))

    @Implementation
    override fun sendTextMessage(to: String, sc: String?, text: String, sent: PendingIntent?, delivered: PendingIntent?) {
        texts += to to text
        super.sendTextMessage(to, sc, text, sent, delivered)
    }

    @Implementation
    override fun sendMultipartTextMessage(
        to: String, sc: String?, parts: ArrayList<String>,
        sent: ArrayList<PendingIntent>?, delivered: ArrayList<PendingIntent>?
    ) {
        texts += to to parts.joinToString("")
        super.sendMultipartTextMessage(to, sc, parts, sent, delivered)
    }

    companion object {
        /** Each text sent, with its number, in the order sent. */
        val texts = mutableListOf<Pair<String, String>>()
    }
}
