/*
 * Builds a LazyListScope block that emits one rounded filter chip for each CampanhaFiltro value.
 * The chip matching filtroState is highlighted, and a count badge is taken from counts. Tapping a
 * chip writes its filter into filtroState. Each chip compares itself against that same state, so
 * the highlight moves to the tapped chip when the list recomposes. A filter missing from counts is
 * treated as having zero, which shows no badge.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Filtro ────────────────────────────────────────────────────────────────
internal class CampanhaFiltroChipsBuilder(
    private val counts: Map<CampanhaFiltro, Int>,
    private val filtroState: MutableState<CampanhaFiltro>
) : TrailingLambda<LazyListScope.() -> Unit> {

    /**
     * The getter builds a new lambda on each access. That lambda reads filtroState and counts only
     * when the lazy list runs it, not when the property is read.
     */
    override val lambda: LazyListScope.() -> Unit
        get() {
            return {
                // Chips appear in the enum's declaration order. Only the count is passed to items,
                // with no key, so each index is mapped back to its array entry and items are
                // identified by position.
                val filtros = CampanhaFiltro.values()
                items(filtros.size) { index ->
                    val filtro = filtros[index]
                    // Each chip reads filtroState.value during composition, so a tap on any chip
                    // also updates this chip's highlight.
                    val selecionado = filtroState.value == filtro
                    // A filter absent from counts gets 0. For example, with counts = {X to 3},
                    // only chip X shows a badge reading 3.
                    val count = counts[filtro] ?: 0
                    Surface(
                        modifier = Modifier.clickable { filtroState.value = filtro },
                        shape = RoundedCornerShape(20.dp),
                        color = if (selecionado) Color.White else Color.White.copy(alpha = 0.2f)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(5.dp)
                        ) {
                            Text(
                                text = label(filtro),
                                color = if (selecionado) MaterialTheme.colorScheme.primary
                                        else Color.White,
                                fontSize = 12.sp,
                                fontWeight = if (selecionado) FontWeight.Bold
                                             else FontWeight.Normal
                            )
                            // A count of zero or below renders no badge, leaving only the label.
                            if (count > 0) {
                                // The badge colors flip with selection: a primary-colored circle
                                // on the white selected chip, and translucent white on unselected
                                // chips. The badge number stays white in both cases.
                                Surface(
                                    shape = CircleShape,
                                    color = if (selecionado) MaterialTheme.colorScheme.primary
                                            else Color.White.copy(alpha = 0.3f)
                                ) {
                                    Text(
                                        text = count.toString(),
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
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
        }
}
