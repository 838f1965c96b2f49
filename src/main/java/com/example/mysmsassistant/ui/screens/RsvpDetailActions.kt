/*
 * Refresh logic for the RSVP detail card. rsvpDetailViewRefresh reads the current search text and
 * response filter, then reloads the matching participants and the stats, and the two action
 * classes run it inside a coroutine as button callbacks. applyRsvpTags fills placeholders by plain
 * text replacement in a fixed order, so a filled value that itself contains a later tag such as
 * "{email}" is replaced too.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.RsvpStats
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Fills the RSVP tags in the same order as the wizard: {name} and {nome}, {phone}, {email}. */
internal fun applyRsvpTags(template: String, name: String, phone: String, email: String): String =
    template.replace("{name}", name)
        .replace("{nome}", name)
        .replace("{phone}", phone)
        .replace("{email}", email)

/** Reloads the detail card's participants, with its search and response filter, and its stats. */
fun rsvpDetailViewRefresh(
    db: DatabaseHelper,
    rsvp: Rsvp,
    participantQuery: MutableState<String>,
    responseFilter: MutableState<String>,
    participants: MutableState<List<RsvpParticipant>>,
    stats: MutableState<RsvpStats>
) {
    // Both filters are read at call time, so whatever the holders contain when the refresh runs
    // decides the list. The stats take only the RSVP id and ignore the filters.
    participants.value = db.getRsvpParticipantsFiltered(rsvp.id, participantQuery.value, responseFilter.value)
    stats.value = db.getRsvpStats(rsvp.id)
}

/** Refresh button of the detail card. */
class RsvpDetailFirstAction(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val rsvp: Rsvp,
    private val context: Context,
    private val participantQuery: MutableState<String>,
    private val responseFilter: MutableState<String>,
    private val participants: MutableState<List<RsvpParticipant>>,
    private val stats: MutableState<RsvpStats>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            rsvpDetailViewRefresh(db, rsvp, participantQuery, responseFilter, participants, stats)
            // The toast comes after the refresh in the same coroutine, so it shows only once both
            // reads have returned without throwing.
            Toast.makeText(context, "Updated", Toast.LENGTH_SHORT).show()
        }
    }
}

/** Clears the search and the response filter and shows every participant again. */
class RsvpDetailSecondAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val rsvp: Rsvp,
    private val participantQuery: MutableState<String>,
    private val responseFilter: MutableState<String>,
    private val participants: MutableState<List<RsvpParticipant>>,
    private val stats: MutableState<RsvpStats>
) : () -> Unit {
    override fun invoke() {
        // The reset happens before the launch, so the refresh reads the empty query and "all"
        // rather than the old filters.
        participantQuery.value = ""
        responseFilter.value = "all"
        scope.launch { rsvpDetailViewRefresh(db, rsvp, participantQuery, responseFilter, participants, stats) }
    }
}
