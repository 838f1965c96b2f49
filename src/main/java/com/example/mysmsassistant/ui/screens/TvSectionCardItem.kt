/*
 * Draws a description card for a lazy list: a title field, a read-only delivery date field beside
 * a currency field, and a multi-line notes field. The five MutableState values are shared with the
 * caller. Each editable field writes back through a remembered callback object, and tapping the
 * date field sets the flag that opens the date picker. The label and icon lambdas are file-level
 * values, so every composition reuses the same instances.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/**
 * Called with the lazy list item's scope, as the content of a lazy list item; the item receiver
 * goes unused.
 */
internal class TvSectionCardItem(
    private val titulo: MutableState<String>,
    private val notas: MutableState<String>,
    private val showDatePicker: MutableState<Boolean>,
    private val moeda: MutableState<String>,
    private val dataEntrega: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        TvSectionCard(
            stringResource(R.string.description),
            Icons.Default.Description
        ) {
            // remember keyed on the state object keeps one TituloChange across recompositions and
            // recreates it only if a different state is passed in.
            OutlinedTextField(value = titulo.value, onValueChange = remember(titulo) { TituloChange(titulo) }, modifier = Modifier.fillMaxWidth(), label = tituloLabel, singleLine = true)
            Spacer(Modifier.height(8.dp))
            // In this row the date field is disabled, and its disabled colours are mapped to the
            // normal theme colours so it does not look greyed out.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Read-only date field; tapping it opens the date picker
                OutlinedTextField(
                    value = dataEntrega.value,
                    onValueChange = {},
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = remember(showDatePicker) { OpenDatePickerAction(showDatePicker) }),
                    enabled = false, readOnly = true, label = dataEntregaLabel,
                    leadingIcon = dataEntregaIcon,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(disabledTextColor = MaterialTheme.colorScheme.onSurface, disabledBorderColor = MaterialTheme.colorScheme.outline, disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant, disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant)
                )
                // Weights 1 and 0.4 split the row, less the 8 dp gap: the date field gets about
                // 71% (1/1.4) and currency about 29% (0.4/1.4).
                OutlinedTextField(value = moeda.value, onValueChange = remember(moeda) { MoedaChangeCallback(moeda) }, modifier = Modifier.weight(0.4f), label = moedaLabel, singleLine = true)
            }
            Spacer(Modifier.height(8.dp))
            // Shows two to five lines; longer notes scroll inside the field.
            OutlinedTextField(value = notas.value, onValueChange = remember(notas) { NotasChange(notas) }, modifier = Modifier.fillMaxWidth(), label = notasLabel, singleLine = false, maxLines = 5, minLines = 2)
        }
    }
}

/**
 * The title label is a fixed literal, while the other labels come from string resources.
 */
private val tituloLabel: @Composable () -> Unit = { Text("Título") }
private val dataEntregaLabel: @Composable () -> Unit = { Text(stringResource(R.string.tv_delivery_date)) }
/**
 * The icon is decorative, so its contentDescription is null and screen readers skip it.
 */
private val dataEntregaIcon: @Composable () -> Unit = { Icon(Icons.Default.DateRange, contentDescription = null) }
private val moedaLabel: @Composable () -> Unit = { Text(stringResource(R.string.co_currency)) }
private val notasLabel: @Composable () -> Unit = { Text(stringResource(R.string.co_notes_section)) }
