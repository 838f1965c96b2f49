/*
 * Shows the AI-generated message inside a column as a small, padded text block.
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

/**
 * Text longer than six lines is cut off with an ellipsis, so this preview may not show the whole
 * message that the send action uses.
 */
@Composable
internal fun ColumnScope.AiTrabalhoSheetMessageText(
    mensagemAi: MutableState<String>,
) {
    // ── Mensagem ─────────────────────────────────────────────────────
    Text(
        text = getMensagemAi(mensagemAi),
        fontSize = 13.sp,
        maxLines = 6,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(8.dp),
    )
}
