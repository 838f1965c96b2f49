/*
 * Holds one email template's texts, colors and layout choices as an immutable value; every field
 * has a default, so callers can create an empty template and change fields with copy.
 */
package com.example.mysmsassistant.email

/**
 * Colors are hex strings, and bulletPoints and footerLinks are each a single string rather than a
 * list.
 */
data class EmailTemplate(
    val id: Long = 0,
    val titulo: String = "",
    val layoutStyle: String = "classic",
    val primaryColor: String = "#1565C0",
    val bgColor: String = "#f0f0f0",
    val textColor: String = "#212121",
    val headerTitle: String = "",
    val headerSubtitle: String = "",
    val bodyText: String = "",
    val heroImageUrl: String = "",
    val heroImageAlt: String = "",
    val ctaText: String = "",
    val ctaUrl: String = "",
    val ctaStyle: String = "filled",
    val bulletPoints: String = "",
    val highlightText: String = "",
    val highlightBgColor: String = "#E3F2FD",
    val dividerText: String = "",
    val secondaryText: String = "",
    val footerText: String = "",
    val footerLinks: String = "",
    val criadoEm: String = ""
)
