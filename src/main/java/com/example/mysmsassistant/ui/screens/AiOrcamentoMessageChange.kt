/*
 * Text-change callback that writes each new string straight into the shared AI message state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class AiOrcamentoMessageChange(
    private val mensagemAi: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        mensagemAi.value = it
    }
}
