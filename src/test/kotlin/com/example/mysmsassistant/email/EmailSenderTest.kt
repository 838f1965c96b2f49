package com.example.mysmsassistant.email

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import java.security.Security
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class EmailSenderTest {
    private val greenMail = GreenMail(ServerSetupTest.SMTPS.dynamicPort())

    @Before
    fun start() {
        // GreenMail's SMTPS certificate is self-signed: the test's client trusts it.
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        // Robolectric tests in the same JVM install Conscrypt first, which refuses GreenMail's cipher list.
        Security.removeProvider("Conscrypt")
        greenMail.setUser("loja@example.pt", "segredo")
        greenMail.start()
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) })
    }

    @After
    fun stop() = greenMail.stop()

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
        assertEquals("ana@example.pt", received.allRecipients.single().toString().substringAfter('<').trimEnd('>'))
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(received).contains("Ana"))
    }

    @Test
    fun testConnectionFailsOnAWrongPassword() {
        assertTrue(EmailSender.testConnection(config()))
        assertFalse(EmailSender.testConnection(config(password = "errada")))
    }
}
