/*
 * Draws one filter chip in a lazy list of SMS filters, picking the filter from the items array by
 * index. Every chip both reads and writes the shared filtroDelegate state. A click stores this
 * chip's filter there, and each chip compares the state with its own filter to choose its styling,
 * so a click on one chip changes the look of the others when they recompose. Counts are looked up
 * in the counts map and appear in a circular badge only when they are positive.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SendCampaignItemContent(val items: Array<out SmsFiltro>, val counts: Map<SmsFiltro, Int>, val filtroDelegate: MutableState<SmsFiltro?>) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        // The index comes from the lazy list and must lie within the bounds of items, or the array
        // access throws.
        val filtro = items[p2]
        val selected = filtroDelegate.value == filtro
        // A filter with no entry in the map counts as 0, which hides the badge below.
        val count = counts[filtro] ?: 0
        Surface(
            modifier = Modifier.clickable { filtroDelegate.value = filtro },
            shape = RoundedCornerShape(20.dp),
            color = if (selected) Color.White else Color.White.copy(alpha = 0.2f)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // Text colour contrasts with the chip: primary on the solid white selected chip,
                // and white on the translucent unselected one.
                Text(
                    text = label(filtro),
                    fontSize = 12.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) MaterialTheme.colorScheme.primary else Color.White
                )
                // A count of zero or less draws no badge at all.
                if (count > 0) {
                    Surface(
                        shape = CircleShape,
                        color = if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(
                            alpha = 0.3f
                        )
                    ) {
                        FilterCountBadge(count)
                    }
                }
            }
        }
    }
}
