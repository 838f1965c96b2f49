/*
 * Switches the detail tab selection by writing index 1 into selectedTabState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun selectDetailTab1(selectedTabState: MutableState<Int>) {
    selectedTabState.value = 1
}
