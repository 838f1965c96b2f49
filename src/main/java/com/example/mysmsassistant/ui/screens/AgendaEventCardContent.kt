/*
 * Draws one agenda event as a row inside a ColumnScope that the caller supplies. The row holds a
 * thin colored bar, then a text column with the event type, start time and optional notes, then a
 * status pill. The bar and the pill both use the color given at construction. invoke must run in a
 * composable context, and it uses the passed ColumnScope as its receiver through with(...).
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.models.AgendaEvent

internal class AgendaEventCardContent(private val evColor: Color, private val ev: AgendaEvent) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Box(
                Modifier
                    .width(3.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(evColor)
            )
            Spacer(Modifier.width(10.dp))

            // weight(1f) gives the text column all the width the bar, spacer and pill leave over,
            // so the pill sits at the row's right edge.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(ev.eventType, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                // take(16) keeps at most 16 characters and replace swaps every "T" for a space, so
                // "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM". A shorter string is kept
                // whole.
                Text(
                    ev.startAt.take(16).replace("T", " "),
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
                // Notes show only when they are non-null and not blank, and are cut to two lines.
                ev.notes?.let {
                    if (it.isNotBlank()) {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            fontSize = 11.sp, maxLines = 2
                        )
                    }
                }
            }
            // The pill's background is the event color at 12% alpha, while its text uses the full
            // color.
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = evColor.copy(alpha = 0.12f)
            ) {
                Text(
                    ev.status,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color = evColor, fontSize = 10.sp
                )
            }
        }
    }
}
