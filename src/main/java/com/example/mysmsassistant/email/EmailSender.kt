/*
 * Renders a branded HTML email from an EmailTemplate and an SmtpConfig, then sends it over SMTP
 * with JavaMail. buildHtml fills {key} placeholders from clientData and builds each optional
 * section only when its source field is non-blank. It returns one complete HTML document, which
 * send takes as htmlBody and may wrap in a multipart with a file attachment. testConnection opens
 * and closes an authenticated transport with similar settings, which checks the credentials
 * without sending anything. The object keeps no state, and each call creates its own Session.
 */
package com.example.mysmsassistant.email

import java.io.File
import java.util.Properties

import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Address
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

object EmailSender {

    /**
     * Substitui cada placeholder {chave} pelo valor correspondente em clientData.
     */
    private fun replacePlaceholders(clientData: Map<String, String>, text: String): String {
        var result = text
        for ((key, value) in clientData) {
            // Each value is HTML-escaped before it goes in, so a client value "A&B" becomes
            // "A&amp;B". Placeholders whose key is missing from clientData are left in the text
            // unchanged.
            result = result.replace("{$key}", escapeHtml(value))
        }
        return result
    }

    /**
     * Escapes the five HTML-significant characters, so "Tom's <b>" becomes "Tom&#39;s &lt;b&gt;".
     * The builder starts at the input length and grows as entities are added.
     */
    private fun escapeHtml(text: String): String = buildString(text.length) {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&#39;")
                else -> append(c)
            }
        }
    }

    /**
     * Each section string is computed first, then spliced into a fixed 600px table layout.
     * layoutStyle "modern" and "minimal" select their own header markup, and any other value gets
     * the solid-colour default. Only template strings pass through ph(); config fields such as the
     * logo URL and signature are inserted exactly as stored.
     */
    fun buildHtml(
        template: EmailTemplate,
        config: SmtpConfig,
        clientData: Map<String, String> = emptyMap()
    ): String = buildString {

        // Colour precedence is template.primaryColor, then config.headerColor, then the fixed
        // fallback two lines below. For example, a blank template colour with config #336699 gives
        // #336699.
        val brandColor = template.primaryColor.ifBlank { config.headerColor }
        // Local extension that lets any template string be written as text.ph(), substituting
        // placeholders with this call's clientData.
        fun String.ph() = replacePlaceholders(clientData, this)

        val primaryColor = brandColor.ifBlank { "#1565C0" }
        val bgColor = template.bgColor.ifBlank { "#f0f0f0" }
        val textColor = template.textColor.ifBlank { "#212121" }

        // The logo comes from config, not the template, and is shared by all three header styles.
        val logoHtml = if (config.headerImageUrl.isNotBlank())
            """<img src="${config.headerImageUrl}" style="max-width:160px;height:auto;display:block;margin:0 auto 12px;" alt="logo">"""
        else ""

        // ── Cabeçalho por estilo ──────────────────────────────────────────────
        val headerHtml = when (template.layoutStyle) {
            "modern" -> """
                <div style="background:linear-gradient(135deg,$primaryColor,${primaryColor}cc);padding:40px 32px;text-align:center;">
                    $logoHtml
                    ${if (template.headerTitle.isNotBlank())
                    """<h1 style="margin:0;color:#fff;font-size:26px;font-weight:700;letter-spacing:-0.5px;">${template.headerTitle.ph()}</h1>"""
                else ""}
                    ${if (template.headerSubtitle.isNotBlank())
                    """<p style="margin:8px 0 0;color:rgba(255,255,255,0.85);font-size:15px;">${template.headerSubtitle.ph()}</p>"""
                else ""}
                </div>"""
            "minimal" -> """
                <div style="padding:28px 32px 0;border-bottom:3px solid $primaryColor;">
                    $logoHtml
                    ${if (template.headerTitle.isNotBlank())
                    """<h2 style="margin:0 0 4px;color:$primaryColor;font-size:22px;font-weight:700;">${template.headerTitle.ph()}</h2>"""
                else ""}
                    ${if (template.headerSubtitle.isNotBlank())
                    """<p style="margin:0 0 16px;color:#757575;font-size:13px;">${template.headerSubtitle.ph()}</p>"""
                else ""}
                </div>"""
            else -> """
                <div style="background:$primaryColor;padding:32px;text-align:center;">
                    $logoHtml
                    ${if (template.headerTitle.isNotBlank())
                    """<h1 style="margin:0;color:#fff;font-size:24px;font-weight:700;">${template.headerTitle.ph()}</h1>"""
                else ""}
                    ${if (template.headerSubtitle.isNotBlank())
                    """<p style="margin:8px 0 0;color:rgba(255,255,255,0.8);font-size:14px;">${template.headerSubtitle.ph()}</p>"""
                else ""}
                </div>"""
        }

        // The hero image's src and alt both go through ph(), so they can carry per-client
        // placeholders.
        val heroHtml = if (template.heroImageUrl.isNotBlank())
            """<div style="margin:0 0 24px;"><img src="${template.heroImageUrl.ph()}" alt="${template.heroImageAlt.ph()}" style="width:100%;max-width:100%;height:auto;display:block;border-radius:6px;"></div>"""
        else ""

        // Placeholders are replaced before newlines become <br>, so a newline inside a substituted
        // value also turns into <br>.
        val bodyHtml = if (template.bodyText.isNotBlank())
            """<div style="font-size:15px;line-height:1.7;color:$textColor;margin-bottom:20px;">${template.bodyText.ph().replace("\n", "<br>")}</div>"""
        else ""

        val highlightHtml = if (template.highlightText.isNotBlank()) {
            // A blank highlightBgColor falls back to a fixed light background; the box's left
            // border always uses the brand colour.
            val hBg = template.highlightBgColor.ifBlank { "#E3F2FD" }
            """<div style="background:$hBg;border-left:4px solid $primaryColor;padding:14px 18px;border-radius:4px;margin:20px 0;font-size:14px;color:$textColor;">${template.highlightText.ph().replace("\n", "<br>")}</div>"""
        } else ""

        val bulletsHtml = if (template.bulletPoints.isNotBlank()) {
            // Produces one table row per non-blank line, so "a\n\nb" yields two rows, each with a
            // bullet cell in the brand colour.
            val items = template.bulletPoints.split("\n").filter { it.isNotBlank() }
                .joinToString("") { item -> """<tr><td style="padding:5px 0;vertical-align:top;width:20px;color:$primaryColor;font-size:18px;">&#8226;</td><td style="padding:5px 0 5px 8px;font-size:14px;color:$textColor;">${item.ph()}</td></tr>""" }
            """<table style="border-collapse:collapse;width:100%;margin:16px 0;">$items</table>"""
        } else ""

        val dividerHtml = if (template.dividerText.isNotBlank())
            """<div style="display:flex;align-items:center;margin:24px 0;"><div style="flex:1;height:1px;background:#e0e0e0;"></div><span style="padding:0 12px;color:#9e9e9e;font-size:12px;white-space:nowrap;">${template.dividerText.ph()}</span><div style="flex:1;height:1px;background:#e0e0e0;"></div></div>"""
        else ""

        // The button needs both text and URL, and if either is blank no button is rendered.
        // ctaStyle "outline" gives a bordered button; any other value gives a filled one.
        val ctaHtml = if (template.ctaText.isNotBlank() && template.ctaUrl.isNotBlank()) {
            if (template.ctaStyle == "outline")
                """<div style="text-align:center;margin:28px 0;"><a href="${template.ctaUrl.ph()}" style="border:2px solid $primaryColor;color:$primaryColor;padding:13px 32px;border-radius:6px;text-decoration:none;font-size:15px;font-weight:600;display:inline-block;">${template.ctaText.ph()}</a></div>"""
            else
                """<div style="text-align:center;margin:28px 0;"><a href="${template.ctaUrl.ph()}" style="background:$primaryColor;color:#fff;padding:14px 32px;border-radius:6px;text-decoration:none;font-size:15px;font-weight:600;display:inline-block;">${template.ctaText.ph()}</a></div>"""
        } else ""

        val secondaryHtml = if (template.secondaryText.isNotBlank())
            """<p style="font-size:12px;color:#9e9e9e;line-height:1.6;margin-top:16px;">${template.secondaryText.ph().replace("\n", "<br>")}</p>"""
        else ""

        // The signature skips placeholder substitution and escaping, so any HTML markup stored in
        // it is rendered as markup.
        val signatureHtml = if (config.signature.isNotBlank())
            """<div style="margin-top:24px;padding-top:16px;border-top:1px solid #e0e0e0;color:#9e9e9e;font-size:12px;">${config.signature}</div>"""
        else ""

        // ── Rodapé com links ──────────────────────────────────────────────────
        val footerLinksHtml = if (template.footerLinks.isNotBlank()) {
            // footerLinks holds comma-separated "Label|target" entries. For example, "Site|u1,
            // Help" yields one link, because "Help" has no pipe. Entries with two or more pipes
            // are dropped as well.
            val links = template.footerLinks.split(",").mapNotNull { entry ->
                val parts = entry.trim().split("|")
                if (parts.size == 2)
                    """<a href="${parts[1].trim()}" style="color:#9e9e9e;text-decoration:underline;margin:0 8px;">${parts[0].trim()}</a>"""
                else null
            }
            // If every entry is malformed, the link row is left out entirely, which feeds the
            // footer check below.
            if (links.isNotEmpty()) """<div style="margin-top:8px;">${links.joinToString(" · ")}</div>""" else ""
        } else ""

        // The footer appears when there is footer text, at least one valid link, or both.
        val footerHtml = if (template.footerText.isNotBlank() || footerLinksHtml.isNotBlank())
            """<div style="background:#f5f5f5;padding:16px;text-align:center;font-size:11px;color:#9e9e9e;">${template.footerText.ph()}$footerLinksHtml</div>"""
        else ""

        // ── HTML Final ────────────────────────────────────────────────────────
        val bodyPadding = if (template.layoutStyle == "minimal") "24px 32px" else "32px"

        // An outer 100%-wide table centres a 600px card; the <title> reuses the header title even
        // when that title is blank.
        append("""<!DOCTYPE html>
<html lang="pt">
<head>
  <meta charset="UTF-8">
  <meta name="viewport" content="width=device-width,initial-scale=1.0">
  <title>${template.headerTitle.ph()}</title>
</head>
<body style="margin:0;padding:0;background:$bgColor;font-family:Arial,sans-serif;">
  <table width="100%" cellpadding="0" cellspacing="0" style="background:$bgColor;padding:24px 0;">
    <tr><td align="center">
      <table width="600" cellpadding="0" cellspacing="0" style="max-width:600px;width:100%;background:#ffffff;border-radius:8px;overflow:hidden;box-shadow:0 2px 8px rgba(0,0,0,0.08);">
        <tr><td>$headerHtml</td></tr>
        <tr><td style="padding:$bodyPadding;">
            $heroHtml
            $bodyHtml
            $highlightHtml
            $bulletsHtml
            $dividerHtml
            $ctaHtml
            $secondaryHtml
            $signatureHtml
        </td></tr>
        <tr><td>$footerHtml</td></tr>
      </table>
    </td></tr>
  </table>
</body>
</html>""")
    }

    /**
     * Sends one message to a single recipient and blocks until it is done, so it needs to run off
     * Android's main thread. A malformed toEmail makes validate() throw AddressException before
     * anything is sent, and connection or authentication failures from Transport.send propagate to
     * the caller.
     */
    fun send(
        config: SmtpConfig,
        toEmail: String,
        toName: String,
        subject: String,
        htmlBody: String,
        attachmentPath: String? = null
    ) {
        val props = Properties().apply {
            put("mail.smtp.host", config.host)
            put("mail.smtp.port", config.port.toString())
            put("mail.smtp.auth", "true")
            // In SSL mode, TLS starts as soon as the connection opens. Otherwise STARTTLS is both
            // enabled and required, so a server that does not offer it fails the send instead of
            // continuing unencrypted.
            if (config.useSsl) {
                put("mail.smtp.ssl.enable", "true")
            } else {
                put("mail.smtp.starttls.enable", "true")
                put("mail.smtp.starttls.required", "true")
            }
            // Both values are in milliseconds: 10000 allows 10 seconds to connect and 10 seconds
            // for each socket read.
            put("mail.smtp.connectiontimeout", "10000")
            put("mail.smtp.timeout", "10000")
        }

        // JavaMail queries this authenticator when Transport.send connects, passing the stored
        // username and password.
        val session = Session.getInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(config.username, config.password)
        })

        val message = MimeMessage(session)
        // The username doubles as the From address, and fromName falls back to it when blank. This
        // constructor can throw UnsupportedEncodingException while encoding the personal name.
        message.setFrom(InternetAddress(config.username, config.fromName.ifBlank { config.username }))
        // O nome vai como "personal" para que vírgulas ou "<" nele não criem destinatários extras
        message.setRecipients(
            Message.RecipientType.TO,
            arrayOf<Address>(InternetAddress(toEmail, toName, "UTF-8").apply { validate() })
        )
        message.setSubject(subject, "UTF-8")

        // A null path and a path to a missing file both fall back to a plain HTML body with no
        // attachment, without any error.
        val attachment = attachmentPath?.let { File(it) }
        if (attachment != null && attachment.exists()) {
            val multipart = MimeMultipart()
            // The HTML part is added first so mail clients show it as the message body, with the
            // file following it.
            multipart.addBodyPart(MimeBodyPart().apply { setContent(htmlBody, "text/html; charset=UTF-8") })
            multipart.addBodyPart(MimeBodyPart().apply {
                dataHandler = DataHandler(FileDataSource(attachment))
                // FileDataSource infers the MIME type from the file extension, and fileName sets
                // the attachment name the recipient sees.
                fileName = attachment.name
            })
            message.setContent(multipart)
        } else {
            message.setContent(htmlBody, "text/html; charset=UTF-8")
        }

        Transport.send(message)
    }

    /**
     * Returns true only when connecting and authenticating both succeed. Any exception, including
     * hitting the shorter 8-second timeouts, yields false and the cause is discarded.
     */
    fun testConnection(config: SmtpConfig): Boolean {
        return try {
            val props = Properties().apply {
                put("mail.smtp.host", config.host)
                put("mail.smtp.port", config.port.toString())
                put("mail.smtp.auth", "true")
                if (config.useSsl) put("mail.smtp.ssl.enable", "true")
                else put("mail.smtp.starttls.enable", "true")
                put("mail.smtp.connectiontimeout", "8000")
                put("mail.smtp.timeout", "8000")
            }
            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication() = PasswordAuthentication(config.username, config.password)
            })
            val transport = session.getTransport("smtp")
            // connect() with no arguments uses the session's host, port and authenticator, so a
            // wrong password fails here with an exception.
            transport.connect()
            transport.close()
            true
        } catch (e: Exception) {
            false
        }
    }
}
