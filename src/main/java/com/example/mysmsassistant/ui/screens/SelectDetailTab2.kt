/*
 * Switches the detail tab selection by writing index 2 into selectedTabState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun selectDetailTab2(selectedTabState: MutableState<Int>) {
    selectedTabState.value = 2
}
