/*
 * Shows the current AI message inside a column, reading the shared state so edits to mensagemAi
 * appear on the next recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ColumnScope.AiOrcamentoSheetMessageText(mensagemAi: MutableState<String>) {
    // Long messages are cut to six lines with an ellipsis; only the display is shortened, and
    // mensagemAi keeps the full text.
    Text(
        text = mensagemAi.value,
        modifier = Modifier.padding(8.dp),
        fontSize = 13.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 6
    )
}
