/*
 * Callable click handler that passes the AI sheet state and true to setShowAiSheet.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAiSheetAction(private val showAiSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowAiSheet(showAiSheet, true)
    }
}
