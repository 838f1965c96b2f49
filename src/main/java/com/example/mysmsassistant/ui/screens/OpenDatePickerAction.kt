/*
 * Callback object that shows the date dialog by setting the shared flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenDatePickerAction(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
