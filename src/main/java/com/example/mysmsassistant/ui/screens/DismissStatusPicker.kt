/*
 * Dismiss handler for the status picker; it clears the flag just as CloseStatusPicker does.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class DismissStatusPicker(private val showStatusPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowStatusPicker(showStatusPicker, false)
}
