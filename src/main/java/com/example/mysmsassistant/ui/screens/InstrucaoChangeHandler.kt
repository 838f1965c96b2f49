/*
 * Copies each edited text value into the shared instruction state, replacing its previous content.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class InstrucaoChangeHandler(
    private val instrucao: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        instrucao.value = it
    }
}
