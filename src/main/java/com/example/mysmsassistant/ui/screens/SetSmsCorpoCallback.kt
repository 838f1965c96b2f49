/*
 * Setter callback that writes each edited text into the SMS body state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SetSmsCorpoCallback(private val smsCorpo: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { smsCorpo.value = it }
}
