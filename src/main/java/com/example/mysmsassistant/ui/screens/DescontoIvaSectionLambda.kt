/*
 * Shows two equal-width decimal fields for the discount and VAT percentages, with a total row
 * beneath them. Each field writes its raw text into the caller's MutableState on every keystroke,
 * with no parsing or validation here. The total shown is the Double passed in and is not computed
 * in this function, so the number changes only when a new total is passed in.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

@Composable
internal fun DescontoIvaSection(
    desconto: MutableState<String>,
    iva: MutableState<String>,
    total: Double,
    moeda: MutableState<String>
) {
    // weight(1f) on both fields splits the row width into two equal halves after the 8dp gap.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // KeyboardType.Decimal only sets which keyboard appears; pasted or typed text such as
        // "abc" is still stored unchanged.
        OutlinedTextField(
            value = desconto.value,
            onValueChange = { desconto.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Desconto (%)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        OutlinedTextField(
            value = iva.value,
            onValueChange = { iva.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("IVA (%)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
    }
    Spacer(Modifier.height(8.dp))
    // SpaceBetween pins the label to the left edge and the amount to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(stringResource(R.string.co_total_label), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Formats with the default locale and two decimals, e.g. total 123.456 with moeda "EUR"
        // gives "123.46 EUR", or "123,46 EUR" in a comma-decimal locale.
        Text("%.2f ${moeda.value}".format(total), color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
