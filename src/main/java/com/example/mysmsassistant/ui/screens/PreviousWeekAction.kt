/*
 * Moves the displayed week back by setting weekStart to the date exactly seven days earlier.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Recua uma semana.
 */
class PreviousWeekAction(private val weekStart: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        weekStart.value = weekStart.value.minusWeeks(1)
    }
}
