/*
 * Click action that selects the second notes tab by storing 1 through setNotesScreenTab.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectSecondTabAction(
    private val tab: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        setNotesScreenTab(tab, 1)
    }
}
