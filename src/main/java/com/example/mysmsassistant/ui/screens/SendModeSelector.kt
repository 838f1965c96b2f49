/*
 * Three chips pick the send mode. The callback gets the fixed code, while the labels come from
 * string resources, and the both option joins the SMS and email labels with " + ". A chip is
 * selected only when sendMode equals its code.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import androidx.compose.ui.unit.dp

// Escolha do envio: "sms", "email" ou "both".
@Composable
internal fun SendModeSelector(sendMode: String, onSelect: (String) -> Unit) {
    val sms = stringResource(R.string.od_tab_sms)
    val email = stringResource(R.string.od_tab_email)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("sms" to sms, "email" to email, "both" to "$sms + $email").forEach { (mode, label) ->
            FilterChip(selected = sendMode == mode, onClick = { onSelect(mode) }, label = { Text(label) })
        }
    }
}
