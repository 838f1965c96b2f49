/*
 * Starts an AI request for a Trabalho and its items, sharing the instruction, loading and message
 * states with the screen.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GenerateAiAction(
    private val apiKey: String,
    private val scope: CoroutineScope,
    private val instrucao: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val trabalho: Trabalho,
    private val itens: List<TrabalhoItem>,
    private val mensagemAi: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the instruction or API key is empty or whitespace, so loading stays
        // false.
        if (instrucao.value.isNotBlank() && apiKey.isNotBlank()) {
            isLoading.value = true
            // The request runs on the IO dispatcher, and loading is never reset here; the flag
            // goes to requestAiTrabalho.
            scope.launch(Dispatchers.IO) {
                requestAiTrabalho(context, apiKey, trabalho, itens, instrucao, mensagemAi, isLoading)
            }
        }
    }
}
