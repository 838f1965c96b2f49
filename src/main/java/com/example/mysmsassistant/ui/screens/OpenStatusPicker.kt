/*
 * Holds the shared setter for the status picker flag, which the open, close and dismiss handlers
 * all call, together with the handler that shows the picker.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun setShowStatusPicker(showStatusPicker: MutableState<Boolean>, value: Boolean) { showStatusPicker.value = value }

private class OpenStatusPicker(private val showStatusPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowStatusPicker(showStatusPicker, true)
}
