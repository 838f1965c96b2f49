/*
 * Click handler that hides the status picker by setting its flag to false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class CloseStatusPicker(private val showStatusPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowStatusPicker(showStatusPicker, false)
}
