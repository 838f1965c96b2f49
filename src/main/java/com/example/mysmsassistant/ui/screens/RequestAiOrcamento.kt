/*
 * Asks chamarAiParaOrcamento for a reply built from the instruction, the budget, its items and its
 * events, then puts the outcome into Compose state. On success mensagemAi gets the reply. On any
 * exception it gets a formatted error, with an empty message if the exception has none. isLoading
 * is cleared on both paths but never set here.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestAiOrcamento(
    context: Context,
    apiKey: String,
    orc: Orcamento,
    itens: List<OrcamentoItem>,
    eventos: List<OrcamentoEvento>,
    instrucao: MutableState<String>,
    mensagemAi: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val resposta = chamarAiParaOrcamento(context, apiKey, instrucao.value, orc, itens, eventos)
        // Compose state is written on Dispatchers.Main, whichever dispatcher the call ran on.
        withContext(Dispatchers.Main) {
            mensagemAi.value = resposta
            isLoading.value = false
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            mensagemAi.value = context.getString(R.string.error_message, e.message ?: "")
            isLoading.value = false
        }
    }
}
