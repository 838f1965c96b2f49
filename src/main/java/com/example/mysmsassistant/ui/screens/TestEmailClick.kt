/*
 * Sends one test email to an address typed in the form, using the current subject and body drafts.
 * TestEmailClick checks that the address is present and that the saved SMTP settings have a host,
 * a username and a password. It then launches a coroutine in the supplied scope and does the send
 * on Dispatchers.IO. The Toasts after the send run back in the scope's own context. The small
 * reader functions expose the current value of a state holder and are shared with the other click
 * handlers.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TestEmailClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val testEmailDelegate: MutableState<String>,
    private val emailSubjectDelegate: MutableState<String>,
    private val emailMessageDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val testEmail = readTestEmail(testEmailDelegate)
        if (testEmail.isBlank()) {
            Toast.makeText(context, "Insert a test email", Toast.LENGTH_SHORT).show()
            return
        }

        val smtpConfig = EmailConfigStore.load(context)
        // Only these three fields are checked before sending; the port and other settings are
        // passed to the sender without checks.
        if (smtpConfig.host.isBlank() ||
            smtpConfig.username.isBlank() ||
            smtpConfig.password.isBlank()
        ) {
            Toast.makeText(context, "Configure SMTP first", Toast.LENGTH_LONG).show()
            return
        }

        scope.launch {
            try {
                // The send runs on the IO dispatcher, and withContext suspends until it finishes,
                // so the success Toast appears only after the send returns without throwing.
                withContext(Dispatchers.IO) {
                    // A blank draft falls back to a fixed subject and body, so a test can be sent
                    // before any template is written.
                    val subject = readEmailSubject(emailSubjectDelegate).ifBlank { "RSVP test" }
                    val body = readEmailMessage(emailMessageDelegate)
                        .ifBlank { "Test RSVP email" }
                        .replace("\n", "<br>")
                    EmailSender.send(
                        smtpConfig,
                        readTestEmail(testEmailDelegate),
                        "Test",
                        subject,
                        body
                    )
                }
                Toast.makeText(context, "Test Email sent", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "Failed to send test email: ${e.message ?: ""}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

internal fun readTestEmail(testEmail: MutableState<String>): String = testEmail.value

internal fun readEmailSubject(emailSubject: MutableState<String>): String = emailSubject.value

internal fun readEmailMessage(emailMessage: MutableState<String>): String = emailMessage.value
