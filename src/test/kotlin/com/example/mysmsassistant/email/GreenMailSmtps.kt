package com.example.mysmsassistant.email

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import java.security.Security
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

// GreenMail's SMTPS server, started on a free port (so that builds running side by side do not meet on
// one server) with the user loja@example.pt / segredo. Its certificate is self-signed: the test's client
// trusts it. Robolectric tests in the same JVM install Conscrypt first, which refuses GreenMail's cipher list.
internal fun startGreenMail(): GreenMail {
    val trustAll = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
    // The provider is removed before start so that the server's own TLS setup runs without
    // Conscrypt.
    Security.removeProvider("Conscrypt")
    val greenMail = GreenMail(ServerSetupTest.SMTPS.dynamicPort())
    greenMail.setUser("loja@example.pt", "segredo")
    greenMail.start()
    // This replaces the default TLS context for the rest of the JVM, so the mail client accepts
    // the server's self-signed certificate.
    SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) })
    return greenMail
}
