/*
 * Stores a license record in private shared preferences and calls a remote licensing API over HTTP
 * GET. The network calls run on the IO dispatcher and build query strings from trimmed,
 * URL-encoded inputs plus the device's ANDROID_ID. They return the parsed JSON reply or null. No
 * method here writes the reply to preferences, so storing a result through saveLicense is left to
 * the caller. buildBuyUrl only assembles a link with the same identifying parameters.
 */
package com.example.mysmsassistant

import android.content.Context
import android.provider.Settings
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * As a singleton, the one OkHttpClient and its connection pool are reused by every request.
 */
object LicenseManager {

    private const val PREFS    = "app_prefs"
    private const val SOFTWARE = "SMSAVER"
    private const val BASE_URL = "https://www.licensing.example/api"

    private val client = OkHttpClient()

    // ──────────────────────────────────────────────
    // Device ID (Settings.Secure.ANDROID_ID)
    // ──────────────────────────────────────────────

    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    // ──────────────────────────────────────────────
    // SharedPreferences
    // ──────────────────────────────────────────────

    fun getSavedLicenseKey(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("license_key", "") ?: ""

    /**
     * Like the key getter, a missing entry yields the empty string rather than null, so callers
     * test for emptiness.
     */
    fun getSavedLicenseEmail(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("license_email", "") ?: ""

    fun getSavedExpiresAt(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("expires_at", "") ?: ""

    /**
     * Returns false when nothing has been saved and after clearLicense removes the flag.
     */
    fun isDemo(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("is_demo", false)

    fun saveLicense(context: Context, licenseKey: String, email: String, expiresAt: String, isDemo: Boolean) {
        // All four fields go through one editor. apply() updates memory at once and writes to disk
        // later, so reads made right after already see the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("license_key", licenseKey)
            .putString("license_email", email)
            .putString("expires_at", expiresAt)
            .putBoolean("is_demo", isDemo)
            .apply()
    }

    fun clearLicense(context: Context) {
        // Removes exactly the keys that saveLicense writes and leaves any other app_prefs entries
        // alone.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove("license_key")
            .remove("license_email")
            .remove("expires_at")
            .remove("is_demo")
            .apply()
    }

    // ──────────────────────────────────────────────
    // API: Validar licença existente
    // GET /api/check_license/{key}/?email=&software=SMSAVER&device_id=
    // ──────────────────────────────────────────────

    suspend fun validateLicense(context: Context, licenseKey: String, email: String): JSONObject? =
        withContext(Dispatchers.IO) {
            try {
                val deviceId = getDeviceId(context)
                // Form-style encoding, so a space becomes + and @ becomes %40.
                val enc      = { s: String -> URLEncoder.encode(s, "UTF-8") }
                val url = "$BASE_URL/check_license/$licenseKey/" +
                        "?email=${enc(email.trim())}" +
                        "&software=$SOFTWARE" +
                        "&device_id=${enc(deviceId)}"
                val res  = client.newCall(Request.Builder().url(url).build()).execute()
                val body = res.body?.string() ?: ""
                // A blank body gives null, and a body that is not valid JSON makes JSONObject
                // throw, which the catch then turns into null.
                if (body.isBlank()) null else JSONObject(body)
            } catch (_: Exception) {
                // Network errors and timeouts also land here, so null covers both no answer and an
                // unreadable answer.
                null
            }
        }

    // ──────────────────────────────────────────────
    // API: Criar ou obter trial (INCLUI full_name E company_name)
    // GET /api/check_or_create_trial?device_id=&email=&full_name=&company_name=&language=en
    // ──────────────────────────────────────────────

    suspend fun createTrial(
        context: Context,
        email: String,
        fullName: String,
        companyName: String = ""
    ): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId(context)
            val enc      = { s: String -> URLEncoder.encode(s, "UTF-8") }
            // With the default companyName the request still sends an empty company_name=, and
            // language is always en.
            val url = "$BASE_URL/check_or_create_trial" +
                    "?device_id=${enc(deviceId)}" +
                    "&email=${enc(email.trim())}" +
                    "&full_name=${enc(fullName.trim())}" +
                    "&company_name=${enc(companyName.trim())}" +
                    "&language=en"
            val res  = client.newCall(Request.Builder().url(url).build()).execute()
            val body = res.body?.string() ?: ""
            if (body.isBlank()) null else JSONObject(body)
        } catch (_: Exception) {
            null
        }
    }

    // ──────────────────────────────────────────────
    // Monta URL de compra
    // GET /api/ativar_plano?device_id=&email=&full_name=
    // ──────────────────────────────────────────────

    fun buildBuyUrl(context: Context, email: String, fullName: String = ""): String {
        val deviceId = getDeviceId(context)
        val enc      = { s: String -> URLEncoder.encode(s, "UTF-8") }
        return "$BASE_URL/ativar_plano" +
                "?device_id=${enc(deviceId)}" +
                "&email=${enc(email.trim())}" +
                "&full_name=${enc(fullName.trim())}"
    }
}
