package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.os.Build
import android.telephony.SmsManager
import java.text.Normalizer

/**
 * Sends one text by SMS, in several parts when it does not fit in one; the SmsManager comes from
 * the context on Android 12 and later, where getDefault() is deprecated.
 */
internal fun sendSmsCompat(context: Context, phone: String, text: String) {
    val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Throws if the system returns no SmsManager.
        context.getSystemService(SmsManager::class.java)!!
    } else {
        @Suppress("DEPRECATION") SmsManager.getDefault()
    }
    // The split follows the SMS size limits of the text's encoding.
    val parts = smsManager.divideMessage(text)
    if (parts.size > 1) {
        // No sent or delivery intents are passed, so the caller gets no confirmation.
        smsManager.sendMultipartTextMessage(phone, null, parts, null, null)
    } else {
        smsManager.sendTextMessage(phone, null, text, null, null)
    }
}

/** Strips accents ("Olá João" becomes "Ola Joao"), so an SMS keeps to the plain GSM alphabet. */
internal fun removerAcentos(texto: String): String =
    Normalizer.normalize(texto, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
