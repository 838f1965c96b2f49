/*
 * Closes the option menu, hides the add-new field and clears its text, the same reset that pick
 * and add-new perform.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorClose(
    private val expandedState: MutableState<Boolean>,
    private val showAddState: MutableState<Boolean>,
    private val newTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        showAddState.value = false
        newTextState.value = ""
    }
}
