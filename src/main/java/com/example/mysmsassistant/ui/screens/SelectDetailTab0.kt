/*
 * Switches the detail tab selection by writing index 0 into selectedTabState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun selectDetailTab0(selectedTabState: MutableState<Int>) {
    selectedTabState.value = 0
}
