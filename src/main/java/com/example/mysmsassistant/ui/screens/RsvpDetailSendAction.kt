/*
 * Handles the send button for an RSVP. It reads the SMTP settings once on the calling thread and
 * decides whether email can go out. It then launches the bulk send on the given scope with that
 * decision and the shared view states.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.RsvpStats
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RsvpDetailSendAction(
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
        val smtp = EmailConfigStore.load(context)
        // All of host, username and password must be non-blank; a blank password alone makes this
        // false, and the coroutine then skips every email step.
        val smtpConfigured = smtp.host.isNotBlank() && smtp.username.isNotBlank() && smtp.password.isNotBlank()
        scope.launch {
            RsvpDetailSendCoroutine(db, rsvp, smtpConfigured, context, smtp, participantQuery, responseFilter, participants, stats)()
        }
    }

}
