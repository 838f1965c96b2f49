/*
 * Dismiss handler that hides the date picker through setShowPicker with false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class DismissPicker(private val showPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowPicker(showPicker, false)
}
