/*
 * Records an AI-written quote as sent by email: invoking it reads mensagemAi at that moment and
 * passes onSend the ENVIADO_EMAIL event, that text and metadata holding the client email.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiOrcamentoSheetSendEmailAction(
    private val onSend: (com.example.mysmsassistant.models.TipoEventoOrcamento, String, String) -> Unit,
    private val orc: com.example.mysmsassistant.models.Orcamento,
    private val mensagemAi: MutableState<String>,
) {
    // Third argument is JSON metadata: recipient address and origin marker
    operator fun invoke() { onSend(com.example.mysmsassistant.models.TipoEventoOrcamento.ENVIADO_EMAIL, mensagemAi.value, "{\"email\":\"${orc.clienteEmail}\",\"gerado_por\":\"ai\"}") }
}
