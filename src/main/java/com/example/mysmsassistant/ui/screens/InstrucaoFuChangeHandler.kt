/*
 * Wraps a MutableState as a String callback that replaces the state's value with each input.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class InstrucaoFuChangeHandler(
    private val instrucaoFu: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { instrucaoFu.value = it }
}
