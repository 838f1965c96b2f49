/*
 * Callback that sets the shared showPicker state to true on every invocation.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TimePickerFieldShowPickerTrue(private val showPicker: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showPicker.value = true
    }
}
