/*
 * Click action that selects the first notes tab by storing 0 through setNotesScreenTab.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectFirstTabAction(
    private val tab: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        setNotesScreenTab(tab, 0)
    }
}
