package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class AiOrcamentoSheetSendSmsAction(
    private val onSend: (com.example.mysmsassistant.models.TipoEventoOrcamento, String, String) -> Unit,
    private val orc: com.example.mysmsassistant.models.Orcamento,
    private val mensagemAi: MutableState<String>,
) {
    // Third argument is JSON metadata: recipient phone and origin marker
    operator fun invoke() { onSend(com.example.mysmsassistant.models.TipoEventoOrcamento.ENVIADO_SMS, mensagemAi.value, "{\"phone\":\"${orc.clientePhone}\",\"gerado_por\":\"ai\"}") }
}

/** After an AI quote text went out by SMS: records the send through onSend. */
internal fun onSmsSent(
    onSend: (com.example.mysmsassistant.models.TipoEventoOrcamento, String, String) -> Unit,
    orc: com.example.mysmsassistant.models.Orcamento,
    mensagemAi: MutableState<String>,
) = AiOrcamentoSheetSendSmsAction(onSend, orc, mensagemAi)()
