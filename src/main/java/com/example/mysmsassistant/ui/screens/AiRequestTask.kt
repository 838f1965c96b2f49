/*
 * Runs one AI request for a job and its items using the current instruction text, then reports the
 * reply or an error through shared Compose state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiRequestTask(
    private val context: Context,
    private val apiKey: String,
    private val trabalho: Trabalho,
    private val itens: List<TrabalhoItem>,
    private val instrucao: MutableState<String>,
    private val mensagemAi: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    // Asks the AI for a reply and publishes either the reply or the error text on the main thread.
    suspend fun run() {
        try {
            // The instruction is read once at the start, so later edits do not change this
            // request.
            val mensagemUsuario = this.instrucao.value
            val resposta = chamarAiParaTrabalho(context, apiKey, mensagemUsuario, trabalho, itens)
            withContext(Dispatchers.Main) {
                mensagemAi.value = resposta
                // Loading is cleared in both branches, so the caller does not need to reset it.
                isLoading.value = false
            }
        } catch (e: Exception) {
            // Any exception from the AI call lands here, and a null message is formatted as an
            // empty argument.
            withContext(Dispatchers.Main) {
                mensagemAi.value = context.getString(R.string.error_message, e.message ?: "")
                isLoading.value = false
            }
        }
    }
}
