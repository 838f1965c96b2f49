/*
 * Moves the displayed week forward by setting weekStart to the date exactly seven days later.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Avança uma semana.
 */
class NextWeekAction(private val weekStart: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        weekStart.value = weekStart.value.plusWeeks(1)
    }
}
