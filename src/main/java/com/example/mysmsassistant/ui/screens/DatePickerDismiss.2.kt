/*
 * Dismiss action that only hides the date picker and keeps any stored date.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class DatePickerDismiss(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDatePicker.value = false }
}
