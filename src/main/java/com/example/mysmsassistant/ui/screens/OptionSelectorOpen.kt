/*
 * Opens the option menu by setting its expanded Compose state to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorOpen(private val expandedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandedState.value = true
    }
}
