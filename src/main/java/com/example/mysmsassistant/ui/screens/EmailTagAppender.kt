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
