/*
 * Wraps a MutableState as a (TextFieldValue) -> Unit callback; each invocation replaces the held
 * value wholesale.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class MessageChangeHandler(
    private val mensagem: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        mensagem.value = value
    }
}
