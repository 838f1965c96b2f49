/*
 * Sends pending SMS and email invitations for one RSVP, then refreshes the shared view state and
 * reports the counts in a toast. Participants are loaded from the database and walked in order.
 * Each gets an SMS step and then an email step, each guarded by its own sent flag and required
 * fields and each caught on its own, so one failure stops neither the other channel nor the loop.
 * Only email transmission moves to the IO dispatcher.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.telephony.SmsManager
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.RsvpStats
import com.example.mysmsassistant.email.SmtpConfig
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RsvpDetailSendCoroutine(
    private val db: DatabaseHelper,
    private val rsvp: Rsvp,
    private val smtpConfigured: Boolean,
    private val context: Context,
    private val smtpConfig: SmtpConfig,
    private val participantQuery: MutableState<String>,
    private val responseFilter: MutableState<String>,
    private val participants: MutableState<List<RsvpParticipant>>,
    private val stats: MutableState<RsvpStats>
) {
    suspend operator fun invoke() {
        // Rows are read fresh on each run, so participants flagged by an earlier run are skipped.
        val rows = db.getRsvpParticipants(rsvp.id)
        var smsSent = 0
        var emailSent = 0

        rows.forEach { participant ->
            if (!participant.smsSent && participant.clientPhone.isNotBlank() && rsvp.smsMessage.isNotBlank()) {
                try {
                    val message = applyRsvpTags(
                        template = rsvp.smsMessage,
                        name = participant.clientName,
                        phone = participant.clientPhone,
                        email = participant.clientEmail
                    )
                    val sms = SmsManager.getDefault()
                    val parts = sms.divideMessage(message)
                    // Null intents request no send or delivery callback; the participant is
                    // flagged as soon as this call returns without throwing.
                    sms.sendMultipartTextMessage(participant.clientPhone, null, parts, null, null)
                    db.markRsvpParticipantSmsSent(participant.id, true)
                    db.addRsvpParticipantEvent(
                        rsvpId = participant.rsvpId,
                        participantId = participant.id,
                        note = "SMS sent later"
                    )
                    // The count rises only after the send, the flag and the event log have all
                    // finished.
                    smsSent++
                } catch (_: Exception) {
                    // A failed SMS is skipped; the email step still runs for this participant
                }
            }
            // Email also needs SMTP settings and a non-blank subject; the body template may be
            // blank.
            if (smtpConfigured && !participant.emailSent && participant.clientEmail.isNotBlank() && rsvp.emailSubject.isNotBlank()) {
                try {
                    val subject = applyRsvpTags(
                        template = rsvp.emailSubject,
                        name = participant.clientName,
                        phone = participant.clientPhone,
                        email = participant.clientEmail
                    )
                    // Newlines become <br> tags in the body passed to sendRsvpEmail.
                    val body = applyRsvpTags(
                        template = rsvp.emailMessage,
                        name = participant.clientName,
                        phone = participant.clientPhone,
                        email = participant.clientEmail
                    ).replace("\n", "<br>")
                    // Only the email call leaves the current dispatcher; the database writes after
                    // it resume on the scope's dispatcher.
                    withContext(Dispatchers.IO) {
                        sendRsvpEmail(smtpConfig, participant.clientEmail, participant.clientName, subject, body)
                    }
                    db.markRsvpParticipantEmailSent(participant.id, true)
                    db.addRsvpParticipantEvent(
                        rsvpId = participant.rsvpId,
                        participantId = participant.id,
                        note = "Email sent later"
                    )
                    emailSent++
                } catch (_: Exception) {
                    // A failed email is skipped; continue with the next participant
                }
            }
        }

        // Runs once after the loop, even if every send failed, so the view shows whatever flags
        // were stored.
        rsvpDetailViewRefresh(
            db = db,
            rsvp = rsvp,
            participantQuery = participantQuery,
            responseFilter = responseFilter,
            participants = participants,
            stats = stats
        )
        // For example, with no SMTP settings, sendEmail true and 2 SMS sent, the toast reads "SMS:
        // 2 sent. Email not sent…"; with SMTP configured it reads "SMS: 2, Email: n".
        if (!smtpConfigured && (rsvp.sendEmail || rsvp.emailSubject.isNotBlank())) {
            Toast.makeText(context, "SMS: $smsSent sent. Email not sent because SMTP is not configured.", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, "SMS: $smsSent, Email: $emailSent", Toast.LENGTH_LONG).show()
        }
    }

}
