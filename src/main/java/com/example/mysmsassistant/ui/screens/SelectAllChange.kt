/*
 * Writes the given Boolean into the selecionarTodos state, so it mirrors the latest checked value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectAllChange(
    private val selecionarTodos: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selecionarTodos.value = checked
    }
}
