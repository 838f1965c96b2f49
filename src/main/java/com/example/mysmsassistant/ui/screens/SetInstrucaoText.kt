/*
 * Returns a (String) -> Unit setter that writes each received string into instrucao.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SetInstrucaoText(instrucao: MutableState<String>): (String) -> Unit = {
    instrucao.value = it
}
