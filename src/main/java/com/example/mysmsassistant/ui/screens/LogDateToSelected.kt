/*
 * Stores the picked date as the end of the log date filter, replacing any earlier choice.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class LogDateToSelected(private val logDateTo: MutableState<LocalDate?>) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
                        logDateTo.value = it
    }
}
