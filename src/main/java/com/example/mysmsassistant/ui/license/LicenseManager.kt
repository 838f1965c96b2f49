/*
 * Keeps a license key, email, expiry and demo flag in the private "app_prefs" SharedPreferences
 * and queries a remote license API with HTTP GET requests. validateLicense and createTrial build
 * query URLs that include the device's ANDROID_ID, run blocking OkHttp calls on the IO dispatcher,
 * and return the parsed JSON or null. Neither one stores the response; saving is done separately
 * through saveLicense. The getters, saveLicense and clearLicense share the same four preference
 * keys, so these keys must stay in sync.
 */
package com.example.mysmsassistant.ui.license

import android.content.Context
import android.provider.Settings
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object LicenseManager {

    private const val PREFS = "app_prefs"
    private const val BASE_URL = "https://www.license-portal.example/api"
    private const val SOFTWARE = "SMSAVER"
    /**
     * A single client is shared by every request so its connections can be reused.
     */
    private val client = OkHttpClient()

    /** Identificador único do dispositivo (ANDROID_ID) */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** Lê a licença guardada no SharedPreferences (vazia se não existir) */
    fun getSavedLicenseKey(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("license_key", "") ?: ""

    /**
     * Like the other getters, returns "" when nothing is stored.
     */
    fun getSavedLicenseEmail(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("license_email", "") ?: ""

    fun getSavedExpiresAt(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("expires_at", "") ?: ""

    /** Guarda licença válida no SharedPreferences */
    fun saveLicense(context: Context, licenseKey: String, email: String, expiresAt: String, isDemo: Boolean) {
        // All four values are written in one edit, and apply persists them asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("license_key", licenseKey)
            .putString("license_email", email)
            .putString("expires_at", expiresAt)
            .putBoolean("is_demo", isDemo)
            .apply()
    }

    /** Limpa a licença guardada */
    fun clearLicense(context: Context) {
        // Removes exactly the keys that saveLicense writes, so the getters then return "".
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove("license_key")
            .remove("license_email")
            .remove("expires_at")
            .remove("is_demo")
            .apply()
    }

    /** Valida a licença na API. Devolve o JSON de resposta ou null em caso de erro. */
    suspend fun validateLicense(context: Context, licenseKey: String, email: String): JSONObject? =
        withContext(Dispatchers.IO) {
            // Any failure becomes null. For example, an empty body becomes "" through orEmpty, and
            // JSONObject("") throws.
            try {
                val deviceId = getDeviceId(context)
                // Form encoding turns spaces into "+", so "a b" becomes "a+b".
                val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
                val url = "$BASE_URL/check_license/${enc(licenseKey)}/" +
                    "?email=${enc(email.trim())}&software=$SOFTWARE&device_id=${enc(deviceId)}"
                // execute blocks the thread, which is why this runs on Dispatchers.IO. The HTTP
                // status is not checked, so an error page is still parsed.
                val body = client.newCall(Request.Builder().url(url).build())
                    .execute().body?.string().orEmpty()
                JSONObject(body)
            } catch (_: Exception) { null }
        }

    /** Cria ou obtém uma licença de teste. Devolve o JSON ou null em caso de erro. */
    suspend fun createTrial(
        context: Context,
        email: String,
        fullName: String,
        companyName: String = ""
    ): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId(context)
            val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
            val url = "$BASE_URL/check_or_create_trial" +
                "?device_id=${enc(deviceId)}" +
                "&email=${enc(email.trim())}" +
                "&full_name=${enc(fullName.trim())}" +
                "&company_name=${enc(companyName.trim())}" +
                "&language=en"
            val body = client.newCall(Request.Builder().url(url).build())
                .execute().body?.string().orEmpty()
            JSONObject(body)
        } catch (_: Exception) { null }
    }

    /** URL da página de ativar/comprar plano */
    fun buildBuyUrl(context: Context, email: String, fullName: String = ""): String {
        // Only builds a URL and makes no network request.
        val deviceId = getDeviceId(context)
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        return "$BASE_URL/ativar_plano" +
            "?device_id=${enc(deviceId)}" +
            "&email=${enc(email.trim())}" +
            "&full_name=${enc(fullName.trim())}"
    }
}
