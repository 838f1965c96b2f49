/*
 * Writes each text it receives into the shared AI message state, replacing the previous value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiMensagemUpdater(
    private val mensagemAi: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        mensagemAi.value = text
    }
}
