/*
 * Resets both log date filters to null, so each date button falls back to its default label.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ClearLogDates(private val logDateFrom: MutableState<LocalDate?>, private val logDateTo: MutableState<LocalDate?>) : () -> Unit {
    override fun invoke() {
                            logDateFrom.value = null; logDateTo.value = null
    }
}
