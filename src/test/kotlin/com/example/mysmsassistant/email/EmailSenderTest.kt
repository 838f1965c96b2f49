/*
 * Sends mail through EmailSender to a local GreenMail SMTPS server started fresh for each test and
 * checks what the server received. It also checks that a connection test succeeds with the right
 * password and fails with a wrong one.
 */
package com.example.mysmsassistant.email

import com.icegreen.greenmail.util.GreenMail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class EmailSenderTest {
    private lateinit var greenMail: GreenMail

    @Before
    fun start() {
        greenMail = startGreenMail()
    }

    @After
    fun stop() = greenMail.stop()

    /**
     * The default password matches the user that startGreenMail registers, and the port is the
     * server's dynamically chosen SMTPS port.
     */
    private fun config(password: String = "segredo") = SmtpConfig(
        host = "127.0.0.1", port = greenMail.smtps.port, username = "loja@example.pt",
        password = password, fromName = "Loja", useSsl = true
    )

    @Test
    fun sendDeliversTheHtmlMailToTheSmtpServer() {
        val html = EmailSender.buildHtml(EmailTemplate(bodyText = "Olá {nome}"), config(), mapOf("nome" to "Ana"))
        EmailSender.send(config(), "ana@example.pt", "Ana", "Promoção", html)

        val received = greenMail.receivedMessages.single()
        assertEquals("Promoção", received.subject)
        // The recipient may print as a display name followed by the address in angle brackets, so
        // only the address part is compared.
        assertEquals("ana@example.pt", received.allRecipients.single().toString().substringAfter('<').trimEnd('>'))
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(received).contains("Ana"))
    }

    @Test
    fun testConnectionFailsOnAWrongPassword() {
        assertTrue(EmailSender.testConnection(config()))
        assertFalse(EmailSender.testConnection(config(password = "errada")))
    }
}
