/*
 * Shows the Material date picker bound to the given state, so the confirm button reads the same
 * selection the user makes.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DatePickerContent(
    datePickerState: DatePickerState,
) {
    DatePicker(
        state = datePickerState,
    )
}
