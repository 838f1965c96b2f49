/*
 * Wraps the discount and VAT inputs and the total in a titled section card with a percent icon,
 * passing the caller's state holders straight through so edits reach the caller.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Percent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

@Composable
internal fun DescontoIvaCard(
    desconto: MutableState<String>,
    iva: MutableState<String>,
    total: Double,
    moeda: MutableState<String>
) {
    TvSectionCard(title = stringResource(R.string.discounts_and_vat), icon = Icons.Default.Percent) {
        DescontoIvaSection(desconto, iva, total, moeda)
    }
}
