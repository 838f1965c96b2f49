/*
 * Starts an AI message request when both the instruction and the API key are non-blank. It sets
 * the loading flag, then launches requestAiOrcamento in the given scope with orc, itens, eventos
 * and the shared states.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiOrcamentoSendAction(
    private val apiKey: String,
    private val scope: CoroutineScope,
    private val instrucao: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val orc: Orcamento,
    private val itens: List<OrcamentoItem>,
    private val eventos: List<OrcamentoEvento>,
    private val mensagemAi: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank instruction or blank key makes the call do nothing at all: no loading flag and
        // no request.
        if (instrucao.value.isNotBlank() && apiKey.isNotBlank()) {
            // Set before launching, so the spinner shows at once. Nothing in this class clears the
            // flag again; the same state object goes to requestAiOrcamento.
            isLoading.value = true
            // Runs on the IO dispatcher; requestAiOrcamento receives isLoading and mensagemAi to
            // update them.
            scope.launch(Dispatchers.IO) {
                requestAiOrcamento(
                    context,
                    apiKey,
                    orc,
                    itens,
                    eventos,
                    instrucao,
                    mensagemAi,
                    isLoading
                )
            }
        }
    }
}
