/*
 * Callback object that stores each new text value into the given titulo state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TituloChange(private val titulo: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { titulo.value = it }
}
