/*
 * Draws a state label as small semibold text in the caller's color, padded 7dp horizontally and
 * 2dp vertically.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun EstadoLabelText(estadoLabel: String, estadoColor: Color) {
    // Text color comes solely from the argument; nothing here checks contrast against the
    // background.
    Text(
        text = estadoLabel,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
        color = estadoColor,
        fontSize = 9.sp,
        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
    )
}
