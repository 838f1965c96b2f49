/*
 * Callable click handler that passes the enviar sheet state and true to setShowEnviarSheet.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowEnviarSheetAction(private val showEnviarSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowEnviarSheet(showEnviarSheet, true)
    }
}
