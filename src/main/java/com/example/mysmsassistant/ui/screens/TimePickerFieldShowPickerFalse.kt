/*
 * Callback that sets the shared showPicker state to false on every invocation.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TimePickerFieldShowPickerFalse(private val showPicker: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showPicker.value = false
    }
}
