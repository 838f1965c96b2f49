/*
 * Draws the text of one quick-period chip. The label comes from period.quickPeriodLabel(context),
 * and the style is picked by selected: primary colour and bold when selected, white and normal
 * weight otherwise.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── QuickPeriod label composable ───────────────────────────────
// Label com cor (primary/white) e peso conforme selecção
internal class QuickPeriodLabelContent(
    private val period:   QuickPeriod,
    private val selected: Boolean,
    private val context:  Context,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Recomputed on every recomposition, since the label is not remembered.
        val label = period.quickPeriodLabel(context)
        // Same padding and 12 sp size as CustomRangeRowContent, so quick and custom chips match.
        Text(label,
            modifier   = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            color      = if (selected) MaterialTheme.colorScheme.primary else Color.White,
            fontSize   = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
