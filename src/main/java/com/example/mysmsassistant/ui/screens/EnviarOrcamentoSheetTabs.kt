/*
 * Draws two tabs that share one selectedTab state, where index 0 is SMS and index 1 is e-mail, and
 * tapping a tab writes its index. Both tabs are emitted without a container, so the caller
 * provides the row that lays them out.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

@Composable
fun EnviarOrcamentoSheetTabs(selectedTab: MutableState<Int>) {
    Tab(
        selected = selectedTab.value == 0,
        onClick = remember(selectedTab) { { selectedTab.value = 0 } },
        text = { Text(stringResource(R.string.od_tab_sms)) },
        icon = { Icon(Icons.Default.Sms, contentDescription = null) }
    )
    Tab(
        selected = selectedTab.value == 1,
        onClick = remember(selectedTab) { { selectedTab.value = 1 } },
        text = { Text(stringResource(R.string.od_tab_email)) },
        icon = { Icon(Icons.Default.Email, contentDescription = null) }
    )
}
