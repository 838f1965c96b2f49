/*
 * Callback object that hides the date dialog by clearing the shared flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDatePickerAction(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
