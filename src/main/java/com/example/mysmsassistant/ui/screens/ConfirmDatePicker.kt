/*
 * Confirm callback for a date picker: writes the picked day into dataEntrega, then closes the
 * picker.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
class ConfirmDatePicker(
    private val datePickerState: DatePickerState,
    private val dataEntrega: MutableState<String>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Converts in UTC, so 0 millis gives 1970-01-01; with nothing selected, the old value
        // stays.
        datePickerState.selectedDateMillis?.let { dataEntrega.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
        showDatePicker.value = false
    }
}
