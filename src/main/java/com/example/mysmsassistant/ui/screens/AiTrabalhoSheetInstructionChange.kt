/*
 * Callback that stores each received instruction string in the shared MutableState, replacing the
 * previous value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiTrabalhoSheetInstructionChange(private val instrucaoPlano: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(instrucao: String) {
                instrucaoPlano.value = instrucao
            }
}
