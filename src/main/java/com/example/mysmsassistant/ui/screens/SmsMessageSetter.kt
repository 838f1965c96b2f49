/*
 * Callable that replaces the held SMS message state with the whole incoming string.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SmsMessageSetter(private val smsMessage: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        smsMessage.value = it
    }
}
