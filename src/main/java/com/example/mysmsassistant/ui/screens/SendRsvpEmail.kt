package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.email.SmtpConfig

/**
 * Passes the already resolved subject and body to EmailSender; the body is sent as HTML.
 */
internal fun sendRsvpEmail(
    smtpConfig: SmtpConfig,
    email: String,
    name: String,
    resolvedSubject: String,
    resolvedBody: String
) {
    EmailSender.send(
        config = smtpConfig,
        to = email,
        name = name,
        subject = resolvedSubject,
        htmlBody = resolvedBody
    )
}
