/*
 * Sends one RSVP email over SMTP. The Context overload loads the saved SMTP settings and fills the
 * recipient's name, phone and email into both templates. It turns the body's newlines into HTML
 * line breaks and passes everything to the overload that calls EmailSender.send.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.email.SmtpConfig

internal fun sendRsvpEmail(
    smtpConfig: SmtpConfig,
    email: String,
    name: String,
    resolvedSubject: String,
    resolvedBody: String
) {
    EmailSender.send(
        config = smtpConfig,
        toEmail = email,
        toName = name,
        subject = resolvedSubject,
        htmlBody = resolvedBody
    )
}

/**
 * Fills the participant's tags in the templates and sends them with the saved SMTP settings.
 */
internal fun sendRsvpEmail(
    context: Context,
    recipient: ParticipantPreview,
    subjectTemplate: String,
    bodyTemplate: String,
    attachmentId: Long?
) {
    // Newlines are replaced after the tags are applied, so a body of two lines joined by \n
    // arrives as two lines joined by <br>; the subject is left as it is.
    sendRsvpEmail(
        EmailConfigStore.load(context),
        recipient.email,
        recipient.name,
        applyRsvpTags(subjectTemplate, recipient.name, recipient.phone, recipient.email),
        applyRsvpTags(bodyTemplate, recipient.name, recipient.phone, recipient.email).replace("\n", "<br>")
    )
}
