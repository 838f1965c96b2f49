/*
 * Draws one filter chip per lazy-row index, styled by whether its filter equals the shared
 * filtroState. Tapping a chip writes its filter into that state, so every chip reading it
 * recomposes with the new selection. Each filter's count comes from the counts map. The all-items
 * filter shows its count inside its label, and the others show it in a small round badge.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

// Content lambda for LazyRow items (filter chips)
internal class FiltroItemContent(
    private val items: Array<Any?>,
    private val counts: Map<EmailFiltro, Int>,
    private val filtroState: MutableState<EmailFiltro>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // The index must be in range for items and the element must be an EmailFiltro, or the cast
        // throws.
        val filtro = items[p2] as EmailFiltro
        val isSelected = filtroState.value == filtro
        // A filter absent from counts is treated as having 0 entries.
        val count = counts[filtro] ?: 0
        // Only TODAS formats the count into its text; for example, a count of 7 becomes the
        // argument of all_with_count.
        val label = if (filtro == EmailFiltro.TODAS) stringResource(R.string.all_with_count, count) else filtro.label()

        Surface(
            modifier = Modifier.clickable { filtroState.value = filtro },
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) Color.White else Color.White.copy(alpha = 0.2f)
        ) {
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Text(
                    label,
                    color = if (isSelected) Color(0xFF3949AB) else Color.White,
                    fontSize = 12.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
                // The badge appears only for non-TODAS filters with entries. A count of 0 hides
                // it, and TODAS never gets one because its label already carries the count.
                if (filtro != EmailFiltro.TODAS && count > 0) {
                    Surface(
                        shape = CircleShape,
                        color = if (isSelected) Color(0xFF3949AB) else Color.White.copy(alpha = 0.3f)
                    ) {
                        Text(
                            count.toString(),
                            Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
