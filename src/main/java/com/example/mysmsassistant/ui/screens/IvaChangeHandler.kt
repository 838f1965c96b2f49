/*
 * Forwards each new text to setIvaValue, which writes it into the shared iva state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class IvaChangeHandler(
    private val iva: MutableState<String>
) : (String) -> Unit {
    override fun invoke(
        it: String
    ) {
        setIvaValue(iva, it)
    }
}
