/*
 * Dismiss callback: hides the date picker and leaves the picked date unchanged.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class DismissDatePicker(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDatePicker.value = false }
}
