/*
 * Builds the message part of an RSVP form in Jetpack Compose. The chosen delivery mode decides
 * whether SMS fields, email fields or both are shown, each with tag buttons, a message field and a
 * test send. All input lives in MutableState objects handed in by the caller, so this code reads
 * them to draw and writes them from callbacks, and the caller sees every change. The last two
 * buttons act on the participants marked selected: one stores the RSVP and its recipients as a
 * draft, the other also sends each message on Dispatchers.IO and logs every outcome as a
 * participant event. After either one finishes, every shared state goes back to its starting
 * value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height

import com.example.mysmsassistant.basededados.DatabaseHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import android.content.Context
import android.widget.Toast

/**
 * Holds references to the caller's form states, the database helper, a Context for toasts and
 * senders, and a coroutine scope for background sends. Apart from the dispatch flag that invoke
 * remembers, it keeps no state of its own.
 */
internal class CreateRsvpTabContent(
    private val sendModeState: MutableState<String>,
    private val smsMessageState: MutableState<String>,
    private val testPhoneState: MutableState<String>,
    private val emailSubjectState: MutableState<String>,
    private val emailMessageState: MutableState<String>,
    private val testEmailState: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val filteredParticipantsState: MutableState<List<ParticipantPreview>>,
    private val db: DatabaseHelper,
    private val rsvpNameState: MutableState<String>,
    private val eventDateState: MutableState<String>,
    private val currentStepState: MutableState<Int>,
    private val filtersState: MutableState<List<RsvpFilterRow>>,
    private val selecionarTodosState: MutableState<Boolean>
) {

    /**
     * Draws the section into the caller's column. sendModeState is read during composition, so
     * changing the mode recomposes this section and shows or hides the SMS and email blocks.
     */
    @Composable
    operator fun invoke(
        column: ColumnScope
    ) {
        Text(
            text = "Delivery type",
            fontWeight = FontWeight.SemiBold
        )
        Spacer(
            modifier = Modifier.height(6.dp)
        )
        val sendMode = sendModeState.value
        val sendModeStateRef = this.sendModeState
        // Keying remember on the state object keeps one setter lambda across recompositions, so
        // SendModeSelector gets a stable callback. A new lambda is built only if a different
        // MutableState is passed in.
        val sendModeValue = remember(sendModeStateRef) {
            { value: String ->
                sendModeStateRef.value = value
            }
        }
        SendModeSelector(
            sendMode,
            sendModeValue
        )
        Spacer(
            modifier = Modifier.height(12.dp)
        )
        // The SMS block shows only for the modes "sms" and "both"; "email" or any other value
        // hides it and leaves its states as they are.
        if (sendModeState.value == "sms" || sendModeState.value == "both") {
            Text(
                text = "SMS tags",
                fontWeight = FontWeight.SemiBold
            )
            Spacer(
                modifier = Modifier.height(6.dp)
            )
            // These are the placeholders that the dispatch loop below replaces for each
            // participant; {name} and {nome} both become the participant's name.
            val tags = listOf("{name}", "{nome}", "{phone}", "{email}")
            val staticSmsDeliveryTarget = this.smsMessageState
            val smsTagsValue = remember(staticSmsDeliveryTarget) {
                { tag: String ->
                    val value = staticSmsDeliveryTarget.value
                    // A tag is added at the end of the message with one space before it, unless
                    // the message is empty: "Olá" plus {nome} gives "Olá {nome}", while an empty
                    // message becomes just "{nome}".
                    val merged = if (value.isEmpty()) {
                        tag
                    } else {
                        "$value $tag"
                    }
                    staticSmsDeliveryTarget.value = merged
                }
            }
            TagButtons(
                tags,
                smsTagsValue
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val smsMessage = smsMessageState.value
            val smsMessageStateRef = this.smsMessageState
            val smsValue = remember(smsMessageStateRef) {
                { value: String ->
                    smsMessageStateRef.value = value
                }
            }
            // Typing replaces the whole smsMessageState value, so tag buttons and typing edit the
            // same text.
            OutlinedTextField(
                value = smsMessage,
                onValueChange = smsValue,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("SMS message") },
                minLines = 4
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val testPhone = testPhoneState.value
            val testPhoneStateRef = this.testPhoneState
            val testPhoneValue = remember(testPhoneStateRef) {
                { value: String ->
                    testPhoneStateRef.value = value
                }
            }
            OutlinedTextField(
                value = testPhone,
                onValueChange = testPhoneValue,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Test phone number") },
                singleLine = true
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val context = this.context
            val testPhoneState = this.testPhoneState
            val smsMessageState = this.smsMessageState
            // The test SMS is sent straight from the click handler, with no coroutine, and uses
            // the trimmed phone and message as they are at click time.
            OutlinedButton(
                onClick = {
                    val phone = testPhoneState.value.trim()
                    val message = smsMessageState.value.trim()
                    when {
                        // Checks stop at the first failure, so an empty phone is reported before
                        // an empty message; with both empty, only the phone toast appears.
                        phone.isEmpty() -> {
                            Toast.makeText(
                                context,
                                "Introduza um número para o teste",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        message.isEmpty() -> {
                            Toast.makeText(
                                context,
                                "Introduza uma mensagem",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        else -> {
                            try {
                                // The fixed eventName and the null eventDate and idQuestion keep
                                // the test apart from any RSVP or question.
                                SmsHelper(context).sendSms(
                                    phoneNumber = phone,
                                    message = message,
                                    eventName = "Teste convocatorias",
                                    eventDate = null,
                                    idQuestion = null
                                )
                                // This toast appears only when sendSms returns without throwing.
                                Toast.makeText(
                                    context,
                                    "SMS de teste colocado em fila",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                // Any exception is shown in a long toast, with a fixed text when
                                // the exception has no message.
                                Toast.makeText(
                                    context,
                                    e.message ?: "Erro ao enviar o SMS de teste",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Send test SMS") }
            )
            Spacer(
                modifier = Modifier.height(12.dp)
            )
        }
        // The email block shows only for the modes "email" and "both", below the SMS block when
        // both are on.
        if (sendModeState.value == "email" || sendModeState.value == "both") {
            val emailSubject = emailSubjectState.value
            val emailSubjectStateRef = this.emailSubjectState
            val emailSubjectValue = remember(emailSubjectStateRef) {
                { value: String ->
                    emailSubjectStateRef.value = value
                }
            }
            OutlinedTextField(
                value = emailSubject,
                onValueChange = emailSubjectValue,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email subject") },
                singleLine = true
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            Text(
                text = "Email tags",
                fontWeight = FontWeight.SemiBold
            )
            Spacer(
                modifier = Modifier.height(6.dp)
            )
            val tags = listOf("{name}", "{nome}", "{phone}", "{email}")
            val staticEmailDeliveryTarget = this.emailMessageState
            val emailTagsValue = remember(staticEmailDeliveryTarget) {
                { tag: String ->
                    val value = staticEmailDeliveryTarget.value
                    val merged = if (value.isEmpty()) {
                        tag
                    } else {
                        "$value $tag"
                    }
                    staticEmailDeliveryTarget.value = merged
                }
            }
            // These tag buttons append to the email body in the same way as the SMS tags, never to
            // the subject.
            TagButtons(
                tags,
                emailTagsValue
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val emailMessage = emailMessageState.value
            val emailMessageStateRef = this.emailMessageState
            val emailValue = remember(emailMessageStateRef) {
                { value: String ->
                    emailMessageStateRef.value = value
                }
            }
            OutlinedTextField(
                value = emailMessage,
                onValueChange = emailValue,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email message") },
                minLines = 5
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val testEmail = testEmailState.value
            val testEmailStateRef = this.testEmailState
            val testEmailValue = remember(testEmailStateRef) {
                { value: String ->
                    testEmailStateRef.value = value
                }
            }
            OutlinedTextField(
                value = testEmail,
                onValueChange = testEmailValue,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Test email") },
                singleLine = true
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            val context = this.context
            val scope = this.scope
            val testEmailState = this.testEmailState
            val emailSubjectState = this.emailSubjectState
            val emailMessageState = this.emailMessageState
            OutlinedButton(
                onClick = {
                    val address = testEmailState.value.trim()
                    if (address.isEmpty()) {
                        Toast.makeText(
                            context,
                            "Introduza um email para o teste",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Unlike the SMS test, the email send runs in a coroutine on
                        // Dispatchers.IO. Only the address is checked, so a blank subject or body
                        // is still sent as trimmed empty strings.
                        scope.launch {
                            try {
                                withContext(Dispatchers.IO) {
                                    // The recipient is built from the typed address with the name
                                    // "Teste" and an empty phone. No RSVP row is created and no
                                    // attachment is sent.
                                    sendRsvpEmail(
                                        context = context,
                                        recipient = ParticipantPreview(
                                            name = "Teste",
                                            phone = "",
                                            email = address
                                        ),
                                        subjectTemplate = emailSubjectState.value.trim(),
                                        bodyTemplate = emailMessageState.value.trim(),
                                        attachmentId = null
                                    )
                                }
                                // Reached only when withContext returns without an exception;
                                // failures go to the catch block below.
                                Toast.makeText(
                                    context,
                                    "Email de teste enviado",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    context,
                                    e.message ?: "Erro ao enviar o email de teste",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Send test email") }
            )
            Spacer(
                modifier = Modifier.height(12.dp)
            )
        }
        // Worked out on each composition from filteredParticipantsState, keeping only entries with
        // selected set. Both save buttons capture this list, so they act on the selection as of
        // the last recomposition.
        val selectedParticipants = filteredParticipantsState.value
            .filter { participant ->
                participant.selected
            }
        // Stores the RSVP without sending anything. The event date and the selection are the only
        // checks, so an empty name is saved as an empty string. Every database call here runs in
        // the click handler itself.
        OutlinedButton(
            onClick = {
                if (eventDateState.value.isEmpty()) {
                    Toast.makeText(
                        context,
                        "Introduza a data do evento",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (selectedParticipants.isEmpty()) {
                        Toast.makeText(
                            context,
                            "Nenhum participante seleccionado",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Mode "both" sets both flags and "sms" or "email" sets one; any other
                        // value sets neither.
                        val sendMode = sendModeState.value
                        val sendSms = sendMode == "sms" || sendMode == "both"
                        val sendEmail = sendMode == "email" || sendMode == "both"
                        val smsMessage = smsMessageState.value.trim()
                        val emailSubject = emailSubjectState.value.trim()
                        val emailMessage = emailMessageState.value.trim()
                        // The value createRsvp returns is used as the RSVP id for the event log
                        // and for every participant row.
                        val inserted = db.createRsvp(
                            name = rsvpNameState.value.trim(),
                            eventDate = eventDateState.value,
                            sendSms = sendSms,
                            sendEmail = sendEmail,
                            smsMessage = smsMessage,
                            emailSubject = emailSubject,
                            emailMessage = emailMessage
                        )
                        // Log entries that concern the RSVP as a whole use participantId 0; the
                        // note records how many participants were selected.
                        db.addRsvpParticipantEvent(
                            rsvpId = inserted,
                            participantId = 0,
                            note = "EVENT_CREATED: Evento criado com ${selectedParticipants.size} participantes"
                        )
                        // Each selected participant becomes a row with both sent flags false; the
                        // email is stored only when email delivery is on, otherwise as an empty
                        // string.
                        selectedParticipants.forEach { participant ->
                            db.addRsvpParticipant(
                                rsvpId = inserted,
                                clientName = participant.name,
                                clientPhone = participant.phone,
                                clientEmail = when {
                                    sendEmail -> participant.email
                                    else -> ""
                                },
                                smsSent = false,
                                emailSent = false
                            )
                        }
                        db.addRsvpParticipantEvent(
                            rsvpId = inserted,
                            participantId = 0,
                            note = "RECIPIENTS_ADDED: Foram registados ${selectedParticipants.size} participantes alvo"
                        )
                        // Resetting every shared state puts the form back at its start: mode
                        // "sms", step 0, one default filter row, no participants, select-all off
                        // and empty text fields. The caller redraws from these values.
                        rsvpNameState.value = ""
                        eventDateState.value = ""
                        smsMessageState.value = ""
                        emailSubjectState.value = ""
                        emailMessageState.value = ""
                        sendModeState.value = "sms"
                        currentStepState.value = 0
                        filtersState.value = listOf(RsvpFilterRow())
                        filteredParticipantsState.value = emptyList()
                        testPhoneState.value = ""
                        testEmailState.value = ""
                        selecionarTodosState.value = false
                        Toast.makeText(
                            context,
                            "Convocatoria criada em modo rascunho",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Save draft") }
        )
        Spacer(
            modifier = Modifier.height(8.dp)
        )
        // Remembered across recompositions, this flag ignores further taps while a dispatch runs.
        // It is set before launch and cleared in invokeOnCompletion, which runs whether the
        // coroutine finishes, throws or is cancelled.
        val dispatchingState = remember { mutableStateOf(false) }
        Button(
            onClick = {
                if (dispatchingState.value) return@Button
                dispatchingState.value = true
                scope.launch {
                    // The checks match the draft button and run inside the coroutine; each toast
                    // is shown through Dispatchers.Main.
                    when {
                        eventDateState.value.isEmpty() -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    context,
                                    "Introduza a data do evento",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        selectedParticipants.isEmpty() -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    context,
                                    "Nenhum participante seleccionado",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        else -> {
                            // Mode and templates are read once before the IO block, so every
                            // participant gets the same text even if the fields change during the
                            // send.
                            val sendMode = sendModeState.value
                            val sendSms = sendMode == "sms" || sendMode == "both"
                            val sendEmail = sendMode == "email" || sendMode == "both"
                            val smsTemplate = smsMessageState.value.trim()
                            val emailSubject = emailSubjectState.value.trim()
                            val emailTemplate = emailMessageState.value.trim()
                            // The database writes and the send loop all run on Dispatchers.IO and
                            // return a Pair of counts, destructured into sentCount and
                            // failedCount.
                            val (sentCount, failedCount) = withContext(Dispatchers.IO) {
                                var sent = 0
                                var failed = 0
                                // The RSVP row is created before any message goes out, so it and
                                // its recipients stay in the database even when every send fails.
                                val eventId = db.createRsvp(
                                    name = rsvpNameState.value.trim(),
                                    eventDate = eventDateState.value,
                                    sendSms = sendSms,
                                    sendEmail = sendEmail,
                                    smsMessage = smsTemplate,
                                    emailSubject = emailSubject,
                                    emailMessage = emailTemplate
                                )
                                db.addRsvpParticipantEvent(
                                    rsvpId = eventId,
                                    participantId = 0,
                                    note = "EVENT_CREATED: Evento criado com ${selectedParticipants.size} participantes"
                                )
                                // Collects the question ids of participants whose SMS went out; as
                                // a set, it keeps a shared idQuestion only once.
                                val evaluatedQuestionIds = mutableSetOf<Int>()
                                // Participants are handled one at a time. Each gets its row first,
                                // so recipientId can be used to mark results and log events
                                // whether the send works or not.
                                selectedParticipants.forEach { participant ->
                                    val recipientId = db.addRsvpParticipant(
                                        rsvpId = eventId,
                                        clientName = participant.name,
                                        clientPhone = participant.phone,
                                        clientEmail = when {
                                            sendEmail -> participant.email
                                            else -> ""
                                        },
                                        smsSent = false,
                                        emailSent = false
                                    )
                                    if (sendSms) {
                                        try {
                                            // Tags are replaced in the order {name}, {nome},
                                            // {phone}, {email}, at every occurrence. With the
                                            // template "Olá {nome}, ligue {phone}" and participant
                                            // Ana with phone 912345678, the message is "Olá Ana,
                                            // ligue 912345678".
                                            SmsHelper(context).sendSms(
                                                phoneNumber = participant.phone,
                                                message = smsTemplate.replace("{name}", participant.name)
                                                    .replace("{nome}", participant.name)
                                                    .replace("{phone}", participant.phone)
                                                    .replace("{email}", participant.email),
                                                eventName = rsvpNameState.value.trim(),
                                                eventDate = eventDateState.value,
                                                idQuestion = participant.idQuestion
                                            )
                                            // A return from sendSms only shows the message was
                                            // handed on, not that it was delivered.
                                            db.markRsvpParticipantSmsSent(
                                                participantId = recipientId,
                                                sent = true
                                            )
                                            db.addRsvpParticipantEvent(
                                                rsvpId = eventId,
                                                participantId = recipientId,
                                                note = "SMS_QUEUED: ${participant.phone}"
                                            )
                                            // Only a successful send records the question id, so
                                            // participants whose SMS failed are left out of the
                                            // later response sync.
                                            if (participant.idQuestion != null) {
                                                evaluatedQuestionIds.add(participant.idQuestion)
                                            }
                                            // When SMS is on, sent and failed count SMS results
                                            // only, and each participant adds exactly one to one
                                            // of them.
                                            sent++
                                        } catch (e: Exception) {
                                            // On failure the row is marked not sent and the
                                            // exception message is logged, or "Erro SMS" when it
                                            // has none.
                                            db.markRsvpParticipantSmsSent(
                                                participantId = recipientId,
                                                sent = false
                                            )
                                            db.addRsvpParticipantEvent(
                                                rsvpId = eventId,
                                                participantId = recipientId,
                                                note = "SMS_FAILED: ${e.message ?: "Erro SMS"}"
                                            )
                                            failed++
                                        }
                                    }
                                    // Email is tried only when email delivery is on and the
                                    // participant's address is not blank; a blank address skips
                                    // the send and writes no log entry.
                                    if (sendEmail && !participant.email.isNullOrBlank()) {
                                        try {
                                            // Called directly because this code already runs on
                                            // the IO dispatcher, with the templates trimmed once
                                            // above.
                                            sendRsvpEmail(
                                                context = context,
                                                recipient = participant,
                                                subjectTemplate = emailSubject,
                                                bodyTemplate = emailTemplate,
                                                attachmentId = null
                                            )
                                            // Email is marked sent because sendRsvpEmail
                                            // returned without throwing inside this IO block.
                                            db.markRsvpParticipantEmailSent(
                                                participantId = recipientId,
                                                sent = true
                                            )
                                            db.addRsvpParticipantEvent(
                                                rsvpId = eventId,
                                                participantId = recipientId,
                                                note = "EMAIL_SENT: ${participant.email}"
                                            )
                                            // Email results are counted only when SMS is off. With
                                            // mode "both", an email result leaves the totals alone
                                            // and is kept only in the email flag and the event
                                            // log.
                                            if (!sendSms) {
                                                sent++
                                            }
                                        } catch (e: Exception) {
                                            db.markRsvpParticipantEmailSent(
                                                participantId = recipientId,
                                                sent = false
                                            )
                                            db.addRsvpParticipantEvent(
                                                rsvpId = eventId,
                                                participantId = recipientId,
                                                note = "EMAIL_FAILED: ${e.message ?: "Erro Email"}"
                                            )
                                            if (!sendSms) {
                                                failed++
                                            }
                                        }
                                    }
                                    else if (!sendSms) {
                                        // Runs when no email was tried and SMS is off, for example
                                        // email-only mode with a blank address, and counts that
                                        // participant as sent. In email-only mode, three
                                        // participants with one success, one blank address and one
                                        // exception give 2 sent and 1 failed.
                                        sent++
                                    }
                                }
                                // After the loop, the RSVP id and the collected question ids go to
                                // the database together; if no SMS went out, the set is empty.
                                db.syncRsvpRecipientResponses(eventId, evaluatedQuestionIds)
                                // The closing log entry records only the sent count, not the
                                // failures.
                                db.addRsvpParticipantEvent(
                                    rsvpId = eventId,
                                    participantId = 0,
                                    note = "EVENT_DISPATCHED: Envios concluidos: $sent"
                                )
                                // The form is reset only after every participant has been handled.
                                // If a database call throws before this point, the fields keep
                                // their values, and the flag is still cleared by
                                // invokeOnCompletion.
                                rsvpNameState.value = ""
                                eventDateState.value = ""
                                smsMessageState.value = ""
                                emailSubjectState.value = ""
                                emailMessageState.value = ""
                                sendModeState.value = "sms"
                                currentStepState.value = 0
                                filtersState.value = listOf(RsvpFilterRow())
                                filteredParticipantsState.value = emptyList()
                                testPhoneState.value = ""
                                testEmailState.value = ""
                                selecionarTodosState.value = false
                                // The last expression becomes the result of withContext, giving
                                // the Pair destructured above.
                                sent to failed
                            }
                            // The summary toast shows both counts; it is skipped if the IO block
                            // threw.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    context,
                                    "Convocatoria enviada: $sentCount registo(s), $failedCount falha(s)",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }.invokeOnCompletion { dispatchingState.value = false }
            },
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Create and send") }
        )
    }
}
