/*
 * Supplies the confirm button of a date picker dialog, which writes the picked day into
 * dataValidade as an ISO yyyy-MM-dd string and then closes the dialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import java.time.Instant
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    dataValidade: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
) {
    TextButton(onClick = {
        val millis = datePickerState.selectedDateMillis
        if (millis != null) {
            // The picker reports the day as UTC-midnight millis, so converting at UTC keeps that
            // day; for example, 0 becomes "1970-01-01". With no selection the old value stays, but
            // the dialog still closes.
            dataValidade.value = Instant.ofEpochMilli(millis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
                .toString()
        }
        showDatePicker.value = false
    }) { Text(stringResource(R.string.action_confirm)) }
}
