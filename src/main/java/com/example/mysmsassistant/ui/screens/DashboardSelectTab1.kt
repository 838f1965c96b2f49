/*
 * Builds a callback that sets the shared selected tab index to 1.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun dashboardSelectTab1(selectedTab: MutableState<Int>): () -> Unit = {
    selectedTab.value = 1
}
