/*
 * Builds a callback that sets the shared selected tab index to 2.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun dashboardSelectTab2(selectedTab: MutableState<Int>): () -> Unit = {
    selectedTab.value = 2
}
