/*
 * Holds SMTP connection settings and sender branding in one immutable value.
 */
package com.example.mysmsassistant.email

/**
 * Port defaults to 587 with useSsl false, and every other field also has a default.
 */
data class SmtpConfig(
    val host: String = "",
    val port: Int = 587,
    val username: String = "",
    val password: String = "",
    val fromName: String = "",
    val useSsl: Boolean = false,
    val headerImageUrl: String = "",
    val headerColor: String = "#1565C0",
    val signature: String = ""
)
