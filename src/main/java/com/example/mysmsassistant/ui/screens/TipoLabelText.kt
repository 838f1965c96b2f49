/*
 * Draws a type label as small semibold text in the caller's color, with the same padding and size
 * as the state label.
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
private fun TipoLabelText(tipoLabel: String, tipoColor: Color) {
    // Label text is shown as given, with no truncation or line limit set here.
    Text(
        text = tipoLabel,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
        color = tipoColor,
        fontSize = 9.sp,
        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
    )
}
