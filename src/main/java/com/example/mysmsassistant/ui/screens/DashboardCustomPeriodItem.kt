/*
 * Draws the dashboard's custom date-range chip: a clickable rounded surface with a calendar icon
 * and the chosen start and end dates. It reads the shared quick-period, start-date and end-date
 * states to decide how it looks. A tap only writes "from" into showPickerFor and never changes
 * activeQuick or the dates itself.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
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
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
internal fun DashboardCustomPeriodItem(
    showPickerFor: MutableState<String?>,
    activeQuick: MutableState<QuickPeriod?>,
    dateFrom: MutableState<LocalDate?>,
    dateTo: MutableState<LocalDate?>
) {
    // The custom range chip is active when no quick period is selected
    val isCustomActive = activeQuick.value == null
    val chipShape = RoundedCornerShape(20.dp)
    // The selected chip is solid white and an unselected one is translucent white, so the icon and
    // text colours below swap to stay readable on each fill.
    val chipColor = if (isCustomActive) Color.White else Color.White.copy(alpha = 0.2f)
    // A tap asks for the start-date picker by storing "from". The end date has no separate trigger
    // on this chip.
    Surface(
        modifier = Modifier.clickable(onClick = { showPickerFor.value = "from" }),
        shape = chipShape,
        color = chipColor
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon uses the primary colour on the white active fill and plain white on the
            // translucent fill.
            Icon(Icons.Default.DateRange, contentDescription = null, tint = if (isCustomActive) BAPrimary else Color.White, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            // Shows the start date as day/month/two-digit year, or the placeholder "De" while no
            // start date is set.
            Text(
                dateFrom.value?.format(DateTimeFormatter.ofPattern("dd/MM/yy")) ?: "De",
                color = if (isCustomActive) BAPrimary else Color.White,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall
            )
            // The arrow separator is drawn at 70% alpha of the same colour as the dates.
            Text(" → ", color = if (isCustomActive) BAPrimary.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
            // Same formatting for the end date, with "Até" as the placeholder when it is null.
            Text(
                dateTo.value?.format(DateTimeFormatter.ofPattern("dd/MM/yy")) ?: "Até",
                color = if (isCustomActive) BAPrimary else Color.White,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
