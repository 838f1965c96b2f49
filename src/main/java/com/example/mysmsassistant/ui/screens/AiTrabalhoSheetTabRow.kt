/*
 * Draws two tabs bound to one shared selected-index state, where index 0 selects the first tab and
 * index 1 the second. Clicking a tab writes its index into that state, and both tabs recompose
 * with the new selection.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class AiTrabalhoSheetTabRow(
    private val selectedTab: MutableState<Int>,
    private val firstTabText: @Composable () -> Unit,
    private val firstTabIcon: @Composable () -> Unit,
    private val secondTabText: @Composable () -> Unit,
    private val secondTabIcon: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val firstSelected = selectedTab.value == 0
        // Click handlers are remembered with the state object as the key, so they are recreated
        // only when a different state is passed in.
        val firstOnClick = remember(selectedTab) {
            { selectedTab.value = 0 }
        }
        Tab(
            selected = firstSelected,
            onClick = firstOnClick,
            text = firstTabText,
            icon = firstTabIcon
        )
        // Any index other than 0 or 1 leaves both tabs unselected.
        val secondSelected = selectedTab.value == 1
        val secondOnClick = remember(selectedTab) {
            { selectedTab.value = 1 }
        }
        Tab(
            selected = secondSelected,
            onClick = secondOnClick,
            text = secondTabText,
            icon = secondTabIcon
        )
    }
}
