/*
 * Confirm handler for a date picker. It turns the selected UTC millis into a LocalDate by whole
 * days since the epoch, e.g. 172_800_000 gives epoch day 2. It then hides the picker, even when
 * nothing was selected.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmDateSelection(
    private val state: DatePickerState,
    private val onDateSelected: (LocalDate) -> Unit,
    private val showPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.selectedDateMillis?.let { ms ->
            onDateSelected(LocalDate.ofEpochDay(ms / 86_400_000L))
        }
        showPicker.value = false
    }
}
