/*
 * Dismiss callback that hides the date picker by clearing its visibility flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class DatePickerDismiss(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showDatePicker.value = false }
}
