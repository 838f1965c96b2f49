/*
 * Draws a titled home-screen section holding one row of four menu cards for agenda, history,
 * dashboard and notes. Each card navigates the given NavHostController to a fixed route string
 * when clicked. The caller supplies the title and all four labels, while the icons, tints and
 * routes are fixed here.
 */
package com.example.mysmsassistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item block.
 */
@Composable
fun LazyItemScope.AgendaAndHistorySection(
    agendaAndHistory: String,
    agenda: String,
    history: String,
    dashboard: String,
    notes: String,
    navController: NavHostController
) {
    // The 16.dp horizontal padding matches the padding used by ImportAndSettingsRow, so both rows
    // line up on the home list.
    HomeSection(
        title = agendaAndHistory,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        // Each of the four cards takes weight 1f, so they share the row width equally after the
        // 10.dp gaps are removed.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cards run left to right as agenda, history, dashboard, notes. Each navigate call
            // passes no options, so tapping the same card twice pushes that destination onto the
            // back stack twice.
            HomeMenuCard(
                modifier = Modifier.weight(1f),
                icon     = Icons.Default.CalendarMonth,
                label    = agenda,
                iconTint = Color(0xFFE53935),
                onClick  = { navController.navigate("agenda_screen") }
            )
            HomeMenuCard(
                modifier = Modifier.weight(1f),
                icon     = Icons.Default.History,
                label    = history,
                iconTint = Color(0xFF757575),
                onClick  = { navController.navigate("view_history_screen") }
            )
            HomeMenuCard(
                modifier = Modifier.weight(1f),
                icon     = Icons.Default.Dashboard,
                label    = dashboard,
                iconTint = Color(0xFF5C4EE5),
                onClick  = { navController.navigate("dashboard_screen") }
            )
            HomeMenuCard(
                modifier = Modifier.weight(1f),
                icon     = Icons.Default.EditNote,
                label    = notes,
                iconTint = Color(0xFFF59E0B),
                onClick  = { navController.navigate("notes_screen") }
            )
        }
    }
}
