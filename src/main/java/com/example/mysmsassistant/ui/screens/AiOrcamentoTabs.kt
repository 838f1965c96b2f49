/*
 * Draws the two mode tabs, which share one selectedTab index: 0 marks the AI tab and 1 the echo
 * tab. Each click writes its own index, and both tabs read it, so they recompose with the new
 * highlight. Only the Tab items are emitted, so the caller supplies the surrounding row.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

@Composable
private fun AiOrcamentoTabs(selectedTab: MutableState<Int>) {
    Tab(
        selected = selectedTab.value == 0,
        onClick = { selectedTab.value = 0 },
        text = { Text(stringResource(R.string.ai_mode), modifier = Modifier.padding(16.dp)) },
        icon = { Icon(Icons.Default.Star, contentDescription = null) }
    )
    // A value other than 0 or 1 leaves both tabs unselected.
    Tab(
        selected = selectedTab.value == 1,
        onClick = { selectedTab.value = 1 },
        text = { Text(stringResource(R.string.echo_mode), modifier = Modifier.padding(16.dp)) },
        icon = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
}
