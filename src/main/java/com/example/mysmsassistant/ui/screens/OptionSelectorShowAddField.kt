/*
 * Reveals the add-new input field by setting its Compose state to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OptionSelectorShowAddField(private val showAddState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddState.value = true
    }
}
