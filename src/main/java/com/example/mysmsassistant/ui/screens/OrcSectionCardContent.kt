/*
 * Builds the budget card's fields from three text states owned by the caller, so every edit flows
 * straight back to the caller. The date is held as ISO text. A local flag decides whether the
 * dialog is shown, and the field's click, both buttons and a dismiss all write that flag. The
 * picker is seeded from the date text, and confirming writes the chosen day back as text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Conteúdo do cartão do orçamento: título, data de validade (escolhida num diálogo) e moeda.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.OrcSectionCardContent(
    titulo: MutableState<String>,
    dataValidade: MutableState<String>,
    moeda: MutableState<String>,
) {
    OutlinedTextField(
        value = titulo.value,
        onValueChange = { titulo.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = "Título") },
        singleLine = true,
    )
    Spacer(modifier = Modifier.height(8.dp))

    // Remembered across recompositions and starts false, so the dialog stays hidden until the date
    // field is tapped.
    val showDatePicker = remember { mutableStateOf(false) }
    // The initial selection is used only when the state is first remembered, so later outside
    // changes to the date text do not move the picker.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = try {
            // Year-month-day text becomes that day's UTC midnight in epoch millis, which is the
            // form the picker uses for a selected day.
            LocalDate.parse(dataValidade.value)
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli()
        } catch (e: Exception) {
            // Empty or malformed text makes the parse throw, so the picker opens on today instead.
            // The date text stays unchanged until a day is confirmed.
            LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        },
    )
    // The dialog exists only while the flag is true. A tap outside or a back press clears the flag
    // without changing the date.
    if (showDatePicker.value) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                DatePickerConfirmButton(
                    datePickerState = datePickerState,
                    dataValidade = dataValidade,
                    showDatePicker = showDatePicker,
                )
            },
            dismissButton = {
                DatePickerDismissButton(showDatePicker = showDatePicker)
            },
            content = {
                DatePickerContent(datePickerState = datePickerState)
            },
        )
    }

    // Weights 1.0 and 0.4 split the width left after the 8 dp gap, giving the date field 1/1.4
    // (about 71 percent) and the currency field the rest. The date field is disabled, so taps
    // reach its clickable modifier instead.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Campo desativado: a data só muda pelo diálogo, aberto ao tocar no campo.
        OutlinedTextField(
            value = dataValidade.value,
            onValueChange = ReadOnlyValueChange,
            modifier = Modifier
                .weight(weight = 1.0F)
                .clickable(onClick = OpenDatePickerAction(showDatePicker)),
            enabled = false,
            readOnly = true,
            label = { Text(text = "Válido até") },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = "Escolher data",
                )
            },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = MaterialTheme.colorScheme.onSurface,
                disabledBorderColor = MaterialTheme.colorScheme.outline,
                disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
        // Currency text is stored exactly as typed, with no check of its length or format.
        OutlinedTextField(
            value = moeda.value,
            onValueChange = MoedaChangeCallback(moeda),
            modifier = Modifier.weight(weight = 0.4F),
            label = { Text(text = "Moeda") },
            singleLine = true,
        )
    }
}
