/*
 * Text-field callback that copies each edit of the add-new option input into its Compose state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorNewTextSetter(private val newTextState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        newTextState.value = it
    }
}
