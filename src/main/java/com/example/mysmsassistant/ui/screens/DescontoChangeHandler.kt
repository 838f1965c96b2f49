/*
 * Forwards each new text to setDescontoValue, which updates the shared desconto state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class DescontoChangeHandler(
    private val desconto: MutableState<String>
) : (String) -> Unit {
    override fun invoke(
        it: String
    ) {
        setDescontoValue(desconto, it)
    }
}
