/*
 * Returns a click handler that copies acao into instrucao only when invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SetInstrucaoAction(acao: String, instrucao: MutableState<String>): () -> Unit = {
    instrucao.value = acao
}
