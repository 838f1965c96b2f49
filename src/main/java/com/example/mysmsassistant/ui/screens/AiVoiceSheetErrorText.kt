/*
 * Shows the current text of errorMsg as a small label in the theme's error colour, padded 10 dp on
 * every side. Reading the MutableState during composition makes the label recompose whenever
 * errorMsg changes.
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

@Composable
internal fun ColumnScope.AiVoiceSheetErrorText(errorMsg: MutableState<String>) {
    Text(
        text = errorMsg.value,
        fontSize = 12.sp,
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier.padding(10.dp)
    )
}
