/*
 * Confirm button of the date dialog: it stores the picked day as ISO date text and then closes the
 * dialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    dataValidade: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                dataValidade.value = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString()
            }
            showDatePicker.value = false
        },
    ) {
        Text(text = "OK")
    }
}
