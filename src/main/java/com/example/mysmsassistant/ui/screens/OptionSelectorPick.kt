/*
 * Reports the given option through the select callback, then closes the menu, hides the add-new
 * field and clears its text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorPick(
    private val onSelect: (String) -> Unit,
    private val opt: String,
    private val expandedState: MutableState<Boolean>,
    private val showAddState: MutableState<Boolean>,
    private val newTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The callback runs before the reset, while the menu state is still open.
        onSelect(opt)
        expandedState.value = false
        showAddState.value = false
        newTextState.value = ""
    }
}
