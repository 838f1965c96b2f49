/*
 * Submits the RSVP form: it checks that a name, a date and at least one participant are present,
 * and that SMTP settings exist when e-mail is needed. It then saves the RSVP in a coroutine and
 * sends each stored participant an SMS and/or e-mail according to the send mode. Each successful
 * send is flagged on the participant and logged as an event. A toast then reports the counts and
 * the form state is reset. All form values are read from the shared MutableState holders when the
 * action runs.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.telephony.SmsManager
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.SmtpConfig
import com.example.mysmsassistant.models.RsvpParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Click handler of the RSVP creation step: validates the form, stores the RSVP and
 * notifies the selected participants by SMS and/or e-mail, depending on the send mode.
 */
private class RsvpSubmitAction(
  private val selectedParticipants: List<ParticipantPreview>,
  private val context: Context,
  private val scope: CoroutineScope,
  private val rsvpNameState: MutableState<String>,
  private val eventDateState: MutableState<String>,
  private val sendModeState: MutableState<String>,
  private val db: DatabaseHelper,
  private val smsMessageState: MutableState<String>,
  private val emailSubjectState: MutableState<String>,
  private val emailMessageState: MutableState<String>,
  private val currentStepState: MutableState<Int>,
  private val filtersState: MutableState<List<RsvpFilterRow>>,
  private val filteredParticipantsState: MutableState<List<ParticipantPreview>>,
  private val testPhoneState: MutableState<String>,
  private val testEmailState: MutableState<String>,
  private val selecionarTodosState: MutableState<Boolean>,
) : () -> Unit {
  /**
   * Implementing the function type lets an instance be passed directly wherever a no-argument
   * click callback is expected.
   */
  override fun invoke() {
    submitRsvp()
  }

  private fun submitRsvp() {
    val rsvpNameValue = rsvpNameState.value
    val eventDateValue = eventDateState.value
    // selectedParticipants is the list given at construction, not a state holder, so this check
    // sees the selection as it was when the instance was built.
    if (rsvpNameValue.isBlank() || eventDateValue.isBlank() || selectedParticipants.isEmpty()
    ) {
      Toast.makeText(context, "Missing data", Toast.LENGTH_SHORT).show()
    } else {
      val smtpConfig: SmtpConfig = EmailConfigStore.load(context)
      // The mode is matched against the literal strings "sms", "email" and "both". Any other value
      // enables neither channel, so the RSVP is saved but nothing is sent.
      val needsSmtp = sendModeState.value ==
          "email" || sendModeState.value == "both"
      // SMTP settings are only required when the mode includes e-mail, so an SMS-only RSVP can be
      // created with an empty configuration.
      if (needsSmtp && (smtpConfig.host.isBlank() || smtpConfig.username.isBlank() || smtpConfig.password.isBlank())) {
        Toast.makeText(context, "Configure SMTP first", Toast.LENGTH_LONG).show()
      } else {
        scope.launch {
          try {
            val rsvpId =
              db.createRsvpWithParticipants(
                rsvpNameState.value,
                eventDateState.value,
                sendModeState.value == "sms" || sendModeState.value == "both",
                sendModeState.value == "email" || sendModeState.value == "both",
                smsMessageState.value,
                emailSubjectState.value,
                emailMessageState.value,
                selectedParticipants.map { it.row },
              )
            // A non-positive id is treated as a failed save. Returning here skips the sends and
            // the form reset, so the user's input stays in place.
            if (rsvpId <= 0L) {
              Toast.makeText(context, "Failed to save RSVP", Toast.LENGTH_LONG).show()
              return@launch
            }
            var sentSmsOnCreation = 0
            var sentEmailOnCreation = 0
            // Participants are reloaded from the database so each carries its stored id and sent
            // flags. The id is needed for marking, and the flags skip anyone already notified.
            val participants: List<RsvpParticipant> = db.getRsvpParticipants(rsvpId)
            val entryList: Iterator<RsvpParticipant> = participants.iterator()
            while (entryList.hasNext()) {
              val entryValue: RsvpParticipant = entryList.next()
              val phone: String = entryValue.clientPhone
              val name: String = entryValue.clientName
              val email: String = entryValue.clientEmail
              val shouldSendSms = sendModeState.value ==
                  "sms" || sendModeState.value == "both"
              // With mode "both" and a blank phone, the SMS is skipped but the e-mail below is
              // still attempted.
              if (shouldSendSms && !entryValue.smsSent && phone.isNotBlank() && smsMessageState.value
                  .isNotBlank()
              ) {
                try {
                  val renderedSms: String =
                    applyRsvpTags(smsMessageState.value, name, phone, email)
                  // divideMessage splits long text into parts. Because no sent or delivery intents
                  // are passed, a send counts as successful as soon as the call returns without
                  // throwing.
                  val smsManager: SmsManager = SmsManager.getDefault()
                  smsManager.sendMultipartTextMessage(
                    phone,
                    null,
                    smsManager.divideMessage(renderedSms),
                    null,
                    null,
                  )
                  // Marking, logging and counting run only after the send call returns. An
                  // exception skips all three and the loop moves on to the next participant.
                  db.markRsvpParticipantSmsSent(
                    entryValue.id,
                    true,
                  )
                  db.addRsvpParticipantEvent(
                    rsvpId,
                    entryValue.id,
                    "SMS sent on creation",
                  )
                  sentSmsOnCreation += 1
                } catch (_: Exception) {
                }
              }
              val shouldSendEmail = sendModeState.value ==
                  "email" || sendModeState.value == "both"
              // Only the subject must be non-blank, so an e-mail with an empty body is still sent.
              if (shouldSendEmail && !entryValue.emailSent && email.isNotBlank() && emailSubjectState.value
                  .isNotBlank()
              ) {
                try {
                  val renderedSubject: String =
                    applyRsvpTags(
                      emailSubjectState.value,
                      name,
                      phone,
                      email,
                    )
                  // Newlines become <br> in the body only, for HTML display; the subject keeps its
                  // text as rendered.
                  val renderedBody: String =
                    applyRsvpTags(emailMessageState.value, name, phone, email)
                      .replace("\n", "<br>")
                  // The blocking SMTP exchange runs on the IO dispatcher, while the database calls
                  // stay on the scope's dispatcher.
                  withContext(Dispatchers.IO) {
                    sendRsvpEmail(
                      smtpConfig = smtpConfig,
                      email = email,
                      name = name,
                      resolvedSubject = renderedSubject,
                      resolvedBody = renderedBody,
                    )
                  }
                  db.markRsvpParticipantEmailSent(
                    entryValue.id,
                    true,
                  )
                  db.addRsvpParticipantEvent(
                    rsvpId,
                    entryValue.id,
                    "Email sent on creation",
                  )
                  sentEmailOnCreation += 1
                } catch (_: Exception) {
                }
              }
            }
            // For example, three participants in mode "both", one with no e-mail address, would
            // show "SMS: 3, Email: 2".
            Toast
              .makeText(
                context,
                "RSVP created. SMS: $sentSmsOnCreation, Email: $sentEmailOnCreation",
                Toast.LENGTH_LONG,
              ).show()
            // The reset happens only on this path, after the save succeeded, whatever the
            // individual send results.
            resetRsvpForm(
              currentStepState,
              rsvpNameState,
              eventDateState,
              filtersState,
              filteredParticipantsState,
              smsMessageState,
              emailSubjectState,
              emailMessageState,
              testPhoneState,
              testEmailState,
              sendModeState,
              selecionarTodosState,
            )
          } catch (e: Exception) {
            // This outer catch handles failures in saving, reloading or resetting. The inner
            // catches keep one failed send from stopping the others, and a null message leaves
            // only the prefix.
            val text = "Failed to create RSVP: ${e.message ?: ""}"
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
          }
        }
      }
    }
  }
}
