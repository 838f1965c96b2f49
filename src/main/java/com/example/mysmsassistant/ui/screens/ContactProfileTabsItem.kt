/*
 * Draws a four-tab row for a contact profile inside a lazy list item, bound to one shared mutable
 * index. Clicking a tab writes its fixed index (0 to 3) into selectedTab. The row and each tab
 * read that same state, so the highlight moves to the clicked tab on recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Note
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ContactProfileTabsItem(
    selectedTab: MutableState<Int>
) {
    // The index should stay within 0 to 3, since only those values match a tab below.
    TabRow(selectedTabIndex = selectedTab.value) {
        // Icons carry no content description because each tab's text label already names it.
        Tab(
            selected = selectedTab.value == 0,
            onClick = { selectedTab.value = 0 },
            text = { Text("Info") },
            icon = { Icon(Icons.Default.Info, contentDescription = null) }
        )
        Tab(
            selected = selectedTab.value == 1,
            onClick = { selectedTab.value = 1 },
            text = { Text("Notas") },
            icon = { Icon(Icons.Default.Note, contentDescription = null) }
        )
        Tab(
            selected = selectedTab.value == 2,
            onClick = { selectedTab.value = 2 },
            text = { Text("Alarmes") },
            icon = { Icon(Icons.Default.Alarm, contentDescription = null) }
        )
        Tab(
            selected = selectedTab.value == 3,
            onClick = { selectedTab.value = 3 },
            text = { Text("IA") },
            icon = { Icon(Icons.Default.AutoAwesome, contentDescription = null) }
        )
    }
}
