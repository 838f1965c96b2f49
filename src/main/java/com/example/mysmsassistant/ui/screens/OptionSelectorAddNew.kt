/*
 * Confirms the add-new field of an option selector by adding the typed option and selecting it,
 * then closes the menu and resets the field.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorAddNew(
    private val options: List<String>,
    private val onAddNew: (String) -> Unit,
    private val onSelect: (String) -> Unit,
    private val newTextState: MutableState<String>,
    private val expandedState: MutableState<Boolean>,
    private val showAddState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val typed = newTextState.value.trim()
        // Trimmed text that is blank or already an option is neither added nor selected.
        if (typed.isNotBlank() && !options.contains(typed)) {
            onAddNew(typed)
            onSelect(typed)
        }
        // This reset runs in every case, so a rejected entry still closes the menu and clears the
        // field.
        expandedState.value = false
        showAddState.value = false
        newTextState.value = ""
    }
}
