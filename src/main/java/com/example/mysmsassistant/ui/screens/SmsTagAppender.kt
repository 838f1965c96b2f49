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

// A tag is appended after a single space, or becomes the whole text when the message is empty.
internal fun appendSmsTag(smsMessage: MutableState<String>, tag: String) = appendEmailTag(smsMessage, tag)
