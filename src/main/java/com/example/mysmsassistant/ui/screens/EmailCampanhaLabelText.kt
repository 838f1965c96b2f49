/*
 * Draws a campaign status label as small semibold text in the given color with tight padding; the
 * caller supplies both the wording and the color.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun EmailCampanhaLabelText(estadoLabel: String, estadoColor: Color) {
    Text(
        estadoLabel,
        Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
        color = estadoColor, fontSize = 9.sp, fontWeight = FontWeight.SemiBold
    )
}
