/*
 * Shows a labelled Material 3 time picker with dismiss and confirm buttons, stacked inside the
 * caller's column. The caller owns the picker state and the visibility flag. Confirm reads the
 * hour and minute from the state, passes them to the callback and then clears the flag, while
 * dismiss only clears the flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/**
 * The opt-in is required because TimePicker and TimePickerState are experimental Material 3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColumnScope.TimePickerContent(
    label: String,
    state: androidx.compose.material3.TimePickerState,
    showPicker: MutableState<Boolean>,
    onTimeSelected: (Int, Int) -> Unit
) {
    Column(
        modifier = androidx.compose.ui.Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, modifier = androidx.compose.ui.Modifier.padding(bottom = 16.dp), fontWeight = FontWeight.SemiBold)
        // Dialing updates only the shared state, and nothing reaches the caller until confirm.
        TimePicker(state = state)

        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Dismiss leaves the state as it is, so the dialed time persists if the same state is
            // reused.
            TextButton(
                onClick = {
                    showPicker.value = false
                }
            ) {
                androidx.compose.material3.Text(stringResource(R.string.time_picker_dismiss))
            }
            // The state's hour is in 24-hour form, so 2:30 PM is passed as (14, 30).
            TextButton(
                onClick = {
                    onTimeSelected(state.hour, state.minute)
                    showPicker.value = false
                }
            ) {
                androidx.compose.material3.Text(stringResource(R.string.time_picker_confirm))
            }
        }
    }
}
