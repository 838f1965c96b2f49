/*
 * Opens the end-date picker through showLogDatePicker and writes the chosen date back into the
 * shared end-date state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.MutableState
import java.time.LocalDate

// -----------------------------------------------------------------------------
// Abre o seletor da data final (por omissão, a data de hoje)
// -----------------------------------------------------------------------------
internal class OpenLogDatePicker(
    private val logDateTo: MutableState<LocalDate?>,
    private val mainHandler: Handler,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Starts at the current end date if one is set, otherwise today. A cleared filter
        // therefore opens on today's date.
        val initial = logDateTo.value ?: LocalDate.now()
        showLogDatePicker(
                        mainHandler, context, initial
                    ) { logDateTo.value = it }
    }
}
