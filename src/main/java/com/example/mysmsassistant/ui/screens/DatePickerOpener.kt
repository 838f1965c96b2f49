/*
 * Shows a date picker that starts at the given calendar's day and passes the picked date to the
 * callback as text.
 */
package com.example.mysmsassistant.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

/**
 * Classe reutilizável para abrir DatePickerDialog
 */
class DatePickerOpener(
    private val context: Context,
    private val calendar: Calendar,
    private val onDateSelected: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        DatePickerDialog(
            context,
            { _, year, month, day ->
                val formatted = "%04d-%02d-%02d".format(year, month + 1, day)
                // The picker's month is zero-based, hence month + 1; padding keeps the text at ten
                // characters in year-month-day order.
                onDateSelected(formatted)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
