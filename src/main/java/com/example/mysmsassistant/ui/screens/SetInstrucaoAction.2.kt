/*
 * Overwrites the shared instruction text with a fixed action string each time it is invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class SetInstrucaoAction(
    private val acao: String,
    private val instrucao: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        instrucao.value = acao
    }
}
