/*
 * Holds the shared setter for the date picker flag, which DismissPicker also uses, together with a
 * click handler that shows the picker.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun setShowPicker(showPicker: MutableState<Boolean>, value: Boolean) { showPicker.value = value }

private class ShowPickerOnClick(
    private val showPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setShowPicker(showPicker, true)
}
