/*
 * Shows the shared errorMsg state as small error-coloured text, so any write to that state
 * elsewhere shows up here on the next recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TrabalhoAiVoiceSheetErrorContent(private val errorMsg: MutableState<String>) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Draws the current message as it stands, with 10 dp padding.
        Text(text = errorMsg.value, modifier = Modifier.padding(10.dp), color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
    }
}
