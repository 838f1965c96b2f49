/*
 * Shows how many characters the SMS body has, recounted whenever smsCorpo changes; the number is
 * the string length, not a count of SMS parts.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

@Composable
internal fun enviarOrcamentoSheetCharacterCount(smsCorpo: MutableState<String>) {
    Text(
        text = stringResource(R.string.od_characters_count, smsCorpo.value.length)
    )
}
