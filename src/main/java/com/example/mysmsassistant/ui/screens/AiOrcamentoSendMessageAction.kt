/*
 * Passes the current AI message to onSend tagged AI_MENSAGEM, with an empty third argument; the
 * message is read at call time.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoEventoOrcamento

class AiOrcamentoSendMessageAction(
    private val onSend: (TipoEventoOrcamento, String, String) -> Unit,
    private val mensagemAi: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onSend(TipoEventoOrcamento.AI_MENSAGEM, mensagemAi.value, "")
    }
}
