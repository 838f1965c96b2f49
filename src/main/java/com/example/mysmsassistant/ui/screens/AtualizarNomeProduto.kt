/*
 * Text-change callback that stores each new text in the shared product name state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class AtualizarNomeProduto(
    private val nomeProd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nomeProd.value = it
    }
}
