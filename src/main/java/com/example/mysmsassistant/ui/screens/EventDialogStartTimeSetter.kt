/*
 * Time-picker callback that writes the chosen hour and minute into the two Compose states holding
 * the start time, replacing both.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EventDialogStartTimeSetter(private val startHState: MutableState<Int>, private val startMState: MutableState<Int>) : (Int, Int) -> Unit {
    override fun invoke(hour: Int, minute: Int) {
        startHState.value = hour
        startMState.value = minute
    }
}
