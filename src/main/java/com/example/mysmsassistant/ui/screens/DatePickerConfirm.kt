/*
 * Confirm action for a date picker dialog: it copies the picker's chosen date into shared state,
 * then closes the dialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
private class DatePickerConfirm(
    private val datePickerState: DatePickerState,
    private val selectedDateMillis: MutableState<Long?>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // If nothing is selected, the previously stored date stays unchanged.
        datePickerState.selectedDateMillis?.let { selectedDateMillis.value = it }
        showDatePicker.value = false
    }
}
