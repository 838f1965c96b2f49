/*
 * Resets the selected tab state to index 0 whenever it is invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiOrcamentoSheetResetTab(
    private val selectedTab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
