package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// Appends the chosen tag to the SMS message being edited.
internal class SmsTagAppender(private val smsMessage: MutableState<String>) : (String) -> Unit {

    /**
     * The tag is added by appendSmsTag, so placement rules live there, not here.
     */
    override fun invoke(it: String) {
        appendSmsTag(smsMessage, it)
    }
}
