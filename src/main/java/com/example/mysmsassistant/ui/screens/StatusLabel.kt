/*
 * Draws an event's status as small medium-weight text, padded 10dp across and 4dp vertically, in
 * the colour the caller passes. The status string appears exactly as stored, with no translation
 * or fallback, so an empty status gives an empty padded label.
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
import com.example.mysmsassistant.models.AgendaEvent

@Composable
internal fun StatusLabel(event: AgendaEvent, color: Color) {
    Text(
        text      = event.status,
        modifier  = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color     = color,
        fontSize  = 11.sp,
        fontWeight = FontWeight.Medium
    )
}
