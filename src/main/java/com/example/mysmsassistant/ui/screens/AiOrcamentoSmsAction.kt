/*
 * Marks SMS as the chosen send type, then raises the confirmation flag, mirroring the e-mail
 * action.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoEventoOrcamento

class AiOrcamentoSmsAction(
    private val tipoEnvio: MutableState<TipoEventoOrcamento>,
    private val showConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        tipoEnvio.value = TipoEventoOrcamento.ENVIADO_SMS
        showConfirm.value = true
    }
}
