/*
 * A click handler bound to one fixed day. Each call writes that day into the shared selectedDay
 * state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Seleciona o dia clicado.
 */
class SelectDayAction(
    private val day: LocalDate,
    private val selectedDay: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        selectedDay.value = day
    }
}
