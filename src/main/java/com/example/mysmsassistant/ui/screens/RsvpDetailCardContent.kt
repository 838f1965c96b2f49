/*
 * Lays out an RSVP's detail card inside a column: a summary header with stat rows from the shared
 * stats state, three action buttons, a participant search field and a row of response filters.
 * Every piece gets the same MutableState holders. The text field and the filter row write straight
 * into the query and filter states. The action objects receive those states plus the database, the
 * RSVP, the context and the coroutine scope. Reading the states' values here makes the card
 * recompose whenever any writer changes stats, query or filter.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.RsvpStats
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every changing value lives in the MutableState holders passed in,
 * which the caller owns and may share with other composables.
 */
class RsvpDetailCardContent(
    private val participantQuery: MutableState<String>,
    private val responseFilter: MutableState<String>,
    private val stats: MutableState<RsvpStats>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val rsvp: Rsvp,
    private val context: Context,
    private val participants: MutableState<List<RsvpParticipant>>
) {
    /**
     * Declared as a ColumnScope extension, so it must be called from inside a Column, and its
     * children stack vertically in the order written.
     */
    @Composable
    fun ColumnScope.Content() {
        androidx.compose.material3.Text("Summary", fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        StatRows(stats = stats.value)
        Spacer(modifier = Modifier.height(12.dp))
        androidx.compose.material3.Text("Actions", fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        // The three action objects are built afresh on each recomposition and all receive the same
        // state holders, so anything they write back shows up in this card.
        FlowActionButtons(
            RsvpDetailFirstAction(
                scope = scope,
                db = db,
                rsvp = rsvp,
                context = context,
                participantQuery = participantQuery,
                responseFilter = responseFilter,
                participants = participants,
                stats = stats
            ),
            RsvpDetailSecondAction(
                context = context,
                scope = scope,
                db = db,
                rsvp = rsvp,
                participantQuery = participantQuery,
                responseFilter = responseFilter,
                participants = participants,
                stats = stats
            ),
            RsvpDetailSendAction(
                context = context,
                scope = scope,
                db = db,
                rsvp = rsvp,
                participantQuery = participantQuery,
                responseFilter = responseFilter,
                participants = participants,
                stats = stats
            )
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = participantQuery.value,
            onValueChange = remember(participantQuery) { RsvpDetailQueryChange(participantQuery) },
            label = { androidx.compose.material3.Text("Search participants") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = "Search by name, phone or email") }
        )
        Spacer(modifier = Modifier.height(10.dp))
        androidx.compose.material3.Text("Filter by response", fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        ResponseFilterRows(
            selected = responseFilter.value,
            onSelect = remember(responseFilter) { RsvpDetailFilterChange(responseFilter) }
        )
    }

}
