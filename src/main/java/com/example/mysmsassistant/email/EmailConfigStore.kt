/*
 * Stores SMTP settings and email styling in a private SharedPreferences file, and rebuilds them as
 * an SmtpConfig. load fills in defaults for any key that was never written. isConfigured reads the
 * whole config back but checks only the three credential fields.
 */
package com.example.mysmsassistant.email

import android.content.Context

object EmailConfigStore {

    private const val PREFS = "email_prefs"

    fun save(context: Context, config: SmtpConfig) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putString("host", config.host)
            putInt("port", config.port)
            putString("username", config.username)
            putString("password", config.password)
            putString("from_name", config.fromName)
            putBoolean("use_ssl", config.useSsl)
            putString("header_color", config.headerColor)
            putString("header_image_url", config.headerImageUrl)
            putString("signature", config.signature)
            // apply() writes to disk in the background, but the in-memory preferences update at
            // once, so a load() right after save() in the same process already sees the new
            // values.
            apply()
        }
    }

    fun load(context: Context): SmtpConfig {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Keys that were never saved fall back to port 587, SSL off and a fixed header colour; the
        // ?: guards only satisfy getString's nullable return type.
        return SmtpConfig(
            host            = p.getString("host", "") ?: "",
            port            = p.getInt("port", 587),
            username        = p.getString("username", "") ?: "",
            password        = p.getString("password", "") ?: "",
            fromName        = p.getString("from_name", "") ?: "",
            useSsl          = p.getBoolean("use_ssl", false),
            headerColor     = p.getString("header_color", "#1565C0") ?: "#1565C0",
            headerImageUrl  = p.getString("header_image_url", "") ?: "",
            signature       = p.getString("signature", "") ?: ""
        )
    }

    /**
     * Port and SSL are not checked because load always supplies defaults for them.
     */
    fun isConfigured(context: Context): Boolean {
        val c = load(context)
        return c.host.isNotBlank() && c.username.isNotBlank() && c.password.isNotBlank()
    }
}
