/*
 * Text-change callback that stores each new text in the shared product reference state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class AtualizarRefProduto(
    private val refProd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        refProd.value = it
    }
}
