/*
 * Function object that writes the given expanded flag into the shared category dropdown state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class AtualizarCatExpandida(
    private val catExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        catExpanded.value = expanded
    }
}
