/*
 * Marks e-mail as the chosen send type, then raises the confirmation flag, so both shared states
 * change in a single call.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoEventoOrcamento

class AiOrcamentoEmailAction(
    private val tipoEnvio: MutableState<TipoEventoOrcamento>,
    private val showConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        tipoEnvio.value = TipoEventoOrcamento.ENVIADO_EMAIL
        showConfirm.value = true
    }
}
