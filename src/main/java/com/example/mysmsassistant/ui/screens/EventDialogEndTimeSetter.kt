/*
 * Time-picker callback that writes the chosen hour and minute into the two Compose states holding
 * the end time.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EventDialogEndTimeSetter(private val endHState: MutableState<Int>, private val endMState: MutableState<Int>) : (Int, Int) -> Unit {
    override fun invoke(hour: Int, minute: Int) {
        endHState.value = hour
        endMState.value = minute
    }
}
