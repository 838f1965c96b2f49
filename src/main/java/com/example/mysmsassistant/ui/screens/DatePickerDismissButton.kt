/*
 * Cancel button of the date dialog: it only hides the dialog through the shared flag and leaves
 * the date text untouched.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DatePickerDismissButton(
    showDatePicker: MutableState<Boolean>,
) {
    TextButton(
        onClick = HideDatePickerAction(showDatePicker),
    ) {
        Text(text = "Cancelar")
    }
}
