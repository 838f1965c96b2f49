/*
 * Renders the content of the custom-range chip as a composable lambda object: a date icon, a small
 * gap and a text. The single flag sel switches icon tint, text colour, weight and wording
 * together. When selected, the chip shows the current dateFrom and dateTo range. Otherwise it
 * shows a fixed string-resource label.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R

import java.time.LocalDate

// ── Custom date range chip ────────────────────────────────────
// Ícone + texto: intervalo escolhido quando activo, senão o rótulo "personalizado"
internal class CustomRangeRowContent(
    private val sel:       Boolean,
    private val dateFrom:  androidx.compose.runtime.MutableState<LocalDate>,
    private val dateTo:    androidx.compose.runtime.MutableState<LocalDate>,
) : @Composable () -> Unit {

    /**
     * Must be invoked from composition; the dates are read through readDateFrom and readDateTo
     * during this call, not when the object is built.
     */
    @Composable override fun invoke() {
        // Padding (14 by 6 dp) and the 12 sp text below match QuickPeriodLabelContent, so custom
        // and quick chips line up.
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Passing null as contentDescription leaves the icon without its own accessibility
            // label.
            Icon(Icons.Default.DateRange, null, modifier = Modifier.size(13.dp),
                tint = if (sel) MaterialTheme.colorScheme.primary else Color.White)
            Spacer(Modifier.width(4.dp))
            // When sel is true, shows both dates formatted by fmtShort and joined by an arrow.
            Text(
                if (sel) "${dateFrom.readDateFrom().fmtShort()} → ${dateTo.readDateTo().fmtShort()}"
                else stringResource(R.string.ds_custom_range),
                color = if (sel) MaterialTheme.colorScheme.primary else Color.White,
                fontSize = 12.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal)
        }
    }
}
