package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// Appends the chosen tag to the e-mail message being edited.
internal class EmailTagAppender(private val emailMessage: MutableState<String>) : (String) -> Unit {

    /**
     * The tag is added by appendEmailTag, so placement rules live there, not here.
     */
    override fun invoke(it: String) {
        appendEmailTag(emailMessage, it)
    }
}

// A tag is appended after a single space, or becomes the whole text when the message is empty.
internal fun appendEmailTag(emailMessage: MutableState<String>, tag: String) {
    emailMessage.value = if (emailMessage.value.isEmpty()) tag else "${emailMessage.value} $tag"
}
