/*
 * Selects the tab at index 0 by writing 0 into the shared tab state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class TabZeroSelector(
    private val tab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        tab.value = 0
    }
}
