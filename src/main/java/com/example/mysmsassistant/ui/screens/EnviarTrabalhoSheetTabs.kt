/*
 * Emits three tabs, SMS, IA and WhatsApp, that share one selected-index state. Clicking a tab
 * writes its index, and the tab whose index matches the state is drawn as selected. Only the Tab
 * items are emitted, so the caller supplies the row that holds them.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun enviarTrabalhoSheetTabs(selectedTab: MutableState<Int>) {
    // Each tab owns a fixed index (0, 1 and 2). A selectedTab value outside that range leaves no
    // tab selected.
    Tab(
        text = { Text("SMS", fontSize = 12.sp) },
        selected = selectedTab.value == 0,
        onClick = { selectedTab.value = 0 },
        icon = { Icon(Icons.Default.Sms, null, modifier = Modifier.size(16.dp)) },
    )
    // The icons pass a null content description, so only the text label names each tab.
    Tab(
        text = { Text("IA", fontSize = 12.sp) },
        selected = selectedTab.value == 1,
        onClick = { selectedTab.value = 1 },
        icon = { Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(16.dp)) },
    )
    // The auto-mirrored chat icon flips in right-to-left layouts.
    Tab(
        text = { Text("WhatsApp", fontSize = 12.sp) },
        selected = selectedTab.value == 2,
        onClick = { selectedTab.value = 2 },
        icon = { Icon(Icons.AutoMirrored.Filled.Chat, null, modifier = Modifier.size(16.dp)) },
    )
}
