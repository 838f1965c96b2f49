/*
 * Shows the agenda section heading as semibold text, filled from a string resource that receives
 * the number of events. It reads agendaEvents.value during composition, so the heading recomposes
 * with a new count whenever the shared state is given a new list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.AgendaEvent

internal class AgendaSectionHeader(private val agendaEvents: MutableState<List<AgendaEvent>>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        Text(
            stringResource(R.string.agenda_section, agendaEvents.value.size),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
