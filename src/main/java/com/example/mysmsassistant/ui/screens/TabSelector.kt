/*
 * Draws two tabs bound to one shared integer state: index 0 for the campaign history and 1 for the
 * per-client log, where clicking a tab writes its index and selection comes from comparing the
 * state to it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun TabSelector(
    selectedTab: MutableState<Int>
) {
    // A state value other than 0 or 1 leaves both tabs unselected.
    Tab(
        selected = selectedTab.value == 0,
        onClick = { selectedTab.value = 0 },
        text = { Text("Campanhas") },
        icon = {
            Icon(
                imageVector = Icons.Default.Analytics,
                contentDescription = "Historico de campanhas"
            )
        }
    )
    Tab(
        selected = selectedTab.value == 1,
        onClick = { selectedTab.value = 1 },
        text = { Text("Clientes") },
        icon = {
            Icon(
                imageVector = Icons.Default.LibraryAdd,
                contentDescription = "Registo por cliente"
            )
        }
    )
}
