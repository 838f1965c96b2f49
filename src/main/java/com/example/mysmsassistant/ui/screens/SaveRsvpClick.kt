/*
 * Validates an RSVP draft held in Compose state, saves it with its selected participants through
 * DatabaseHelper, and clears the form only when the save reports success. SaveRsvpClick is used as
 * a zero-argument function, for example as a click handler. It checks the required fields first,
 * then turns the send mode into SMS and email flags and maps each preview to its row. It then
 * calls createRsvpWithParticipants and judges the result by the returned id. Every outcome,
 * including an exception from the save, is shown to the user as a Toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Each holder is shared with the screen, so reading it gives the current form value and the reset
 * writes straight back to the UI.
 */
internal class SaveRsvpClick(
    private val selectedParticipants: List<ParticipantPreview>,
    private val context: Context,
    private val db: DatabaseHelper,
    private val rsvpNameDelegate: MutableState<String>,
    private val eventDateDelegate: MutableState<String>,
    private val sendModeDelegate: MutableState<String>,
    private val smsMessageDelegate: MutableState<String>,
    private val emailSubjectDelegate: MutableState<String>,
    private val emailMessageDelegate: MutableState<String>,
    private val currentStepDelegate: MutableState<Int>,
    private val filtersDelegate: MutableState<List<RsvpFilterRow>>,
    private val filteredParticipantsDelegate: MutableState<List<ParticipantPreview>>,
    private val testPhoneDelegate: MutableState<String>,
    private val testEmailDelegate: MutableState<String>,
    private val selecionarTodosDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val name = readRsvpName(rsvpNameDelegate)
        val date = readEventDate(eventDateDelegate)

        // This check runs before anything is saved, so a blank name or date, or an empty
        // selection, never reaches the database; isBlank also rejects text that is only spaces.
        if (name.isBlank() || date.isBlank() || selectedParticipants.isEmpty()) {
            Toast.makeText(context, "Missing data", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            val name = readRsvpName(rsvpNameDelegate)
            val date = readEventDate(eventDateDelegate)
            val selectedMode = readSendMode(sendModeDelegate)
            // Only the exact strings "sms", "email" and "both" set a flag, so "both" sets both to
            // true and any other value leaves both false.
            val sendSms = selectedMode == "sms" || selectedMode == "both"
            val sendEmail = selectedMode == "email" || selectedMode == "both"
            val smsMessage = readSmsMessage(smsMessageDelegate)
            val emailSubject = readEmailSubject(emailSubjectDelegate)
            val emailMessage = readEmailMessage(emailMessageDelegate)

            // Converter a lista UI para o formato que a DatabaseHelper entende
            val participantsToSave = selectedParticipants.map {
                // The database call takes the stored rows, not the preview wrappers the UI lists.
                it.row
            }

            val rsvpId = db.createRsvpWithParticipants(
                name = name,
                eventDate = date,
                sendSms = sendSms,
                sendEmail = sendEmail,
                smsMessage = smsMessage,
                emailSubject = emailSubject,
                emailMessage = emailMessage,
                participants = participantsToSave
            )

            // An id of zero or less counts as a failure, and in that case the form is not reset,
            // so the user can retry without typing everything again.
            if (rsvpId > 0) {
                Toast.makeText(context, "RSVP saved", Toast.LENGTH_SHORT).show()
                resetRsvpForm(
                    currentStepDelegate,
                    rsvpNameDelegate,
                    eventDateDelegate,
                    filtersDelegate,
                    filteredParticipantsDelegate,
                    smsMessageDelegate,
                    emailSubjectDelegate,
                    emailMessageDelegate,
                    testPhoneDelegate,
                    testEmailDelegate,
                    sendModeDelegate,
                    selecionarTodosDelegate
                )
            } else {
                Toast.makeText(context, "Failed to save RSVP", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Any exception from the save lands here; a null message shows as an empty suffix
            // after the colon.
            Toast.makeText(
                context,
                "Failed to save RSVP: ${e.message ?: ""}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
