/*
 * Renders a card of inputs for a discount and VAT. Every edit is written straight into the three
 * MutableState holders the caller passes in, so the caller owns the values and reads them back.
 * Text is stored raw, with no parsing or validation here. The discount kind is stored as "fixo" or
 * "percentagem" and is picked with two chips. As an extension on LazyItemScope, it can only be
 * called inside a lazy list item.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

/**
 * The iva and desconto fields hold free text. descontoTipo holds whichever kind key was last
 * clicked.
 */
@Composable
internal fun LazyItemScope.DiscountsAndVatItem(
    iva: MutableState<String>,
    desconto: MutableState<String>,
    descontoTipo: MutableState<String>
) {
    OrcSectionCard(stringResource(R.string.discounts_and_vat), Icons.Default.Calculate) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // KeyboardType.Decimal only hints the soft keyboard, so any text still reaches
            // desconto unchanged, including empty text or several separators.
            OutlinedTextField(
                value = desconto.value,
                onValueChange = { desconto.value = it },
                label = { Text("Desconto") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            // The column and the field both take weight 1f, so the row's width is split evenly
            // between the amount and its type.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.discount_type),
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.outline,
                    modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Selection uses string equality, so if descontoTipo holds any other value,
                    // such as an empty string, neither chip is selected. Clicking the selected
                    // chip writes the same value again, so it never deselects.
                    listOf("fixo" to "\u20ac", "percentagem" to "%").forEach { (tipo, label) ->
                        FilterChip(
                            selected = descontoTipo.value == tipo,
                            onClick = { descontoTipo.value = tipo },
                            label = { Text(label) },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // fillMaxWidth(0.5f) gives the VAT field half the card's content width. Like the discount
        // field, it stores the typed string as is.
        OutlinedTextField(
            value = iva.value,
            onValueChange = { iva.value = it },
            label = { Text("IVA") },
            modifier = Modifier.fillMaxWidth(0.5f),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
    }
}
