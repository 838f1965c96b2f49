/*
 * Text-change callback that stores the raw price text unparsed in the shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class AtualizarPrecoProduto(
    private val precoProd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        precoProd.value = it
    }
}
