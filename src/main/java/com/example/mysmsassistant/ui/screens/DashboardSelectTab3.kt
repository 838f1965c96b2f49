/*
 * Builds a callback that sets the shared selected tab index to 3.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun dashboardSelectTab3(selectedTab: MutableState<Int>): () -> Unit = {
    selectedTab.value = 3
}
