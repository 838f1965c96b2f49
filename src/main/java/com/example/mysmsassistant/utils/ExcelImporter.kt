package com.example.mysmsassistant.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ExcelImporter {

    private const val TAG = "ExcelImporter"

    @Throws(Exception::class)
    fun importFileFromUri(
        context: Context,
        uri: Uri,
        targetDbName: String? = null
    ) {
        val dbName = resolveDbName(context, targetDbName)
        // The type is chosen from the display name's extension alone, lowercased so ".CSV" is
        // accepted.
        val fileName = getFileName(context, uri).lowercase(Locale.getDefault())

        Log.d(TAG, "importFileFromUri -> fileName=$fileName uri=$uri db=$dbName")

        DatabaseSelector.ensureDatabaseExists(context, dbName)

        if (fileName.endsWith(".csv")) {
            importCSV(context, uri, dbName)
        } else {
            throw Exception("Unsupported file type: $fileName")
        }
    }

    suspend fun importFromURL(
        context: Context,
        url: String,
        targetDbName: String? = null
    ) {
        val dbName = resolveDbName(context, targetDbName)
        // Only the suffix check uses the lowercased, trimmed form; the connection opens the URL as
        // given. A URL with a query string after ".csv" is rejected.
        val normalizedUrl = url.lowercase(Locale.getDefault()).trim()

        Log.d(TAG, "importFromURL -> url=$url db=$dbName")

        DatabaseSelector.ensureDatabaseExists(context, dbName)

        withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection()
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.connect()

            connection.getInputStream().use { stream ->
                when {
                    normalizedUrl.endsWith(".csv") ->
                        importCSVFromStream(context, stream, dbName)

                    else ->
                        throw Exception("Unsupported URL type: $normalizedUrl")
                }
            }
        }
    }

    @Throws(Exception::class)
    fun importCSV(
        context: Context,
        uri: Uri,
        dbName: String? = null
    ) {
        val resolvedDbName = resolveDbName(context, dbName)
        Log.d(TAG, "importCSV -> uri=$uri db=$resolvedDbName")

        DatabaseSelector.ensureDatabaseExists(context, resolvedDbName)

        context.contentResolver.openInputStream(uri)?.use { stream ->
            importCSVFromStream(context, stream, resolvedDbName)
        } ?: throw Exception("Unable to open file stream")
    }

    // =========================================================
    // Helpers
    // =========================================================

    private fun resolveDbName(context: Context, targetDbName: String?): String {
        // A blank name counts as absent and falls back to the active database.
        return if (!targetDbName.isNullOrBlank()) {
            targetDbName
        } else {
            DatabaseSelector.getActiveDbName(context)
        }
    }

    private fun getFileName(context: Context, uri: Uri): String {
        var result: String? = null

        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = try {
                        cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    } catch (e: Exception) {
                        try {
                            cursor.getColumnIndexOrThrow("display_name")
                        } catch (e: Exception) {
                            -1
                        }
                    }

                    if (index >= 0) {
                        result = cursor.getString(index)
                    }
                }
            }
        }

        // Fallback for non-content URIs or a missing display name: the last path segment, e.g.
        // "/sdcard/x/clients.csv" gives "clients.csv".
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/')
            if (cut != null && cut != -1) {
                result = result?.substring(cut + 1)
            }
        }

        return result ?: "unknown"
    }

    private fun normalizeHeader(header: String): String =
        header.trim()
            .lowercase(Locale.getDefault())
            .replace(" ", "_")

    // =========================================================
    // CSV IMPORT
    // =========================================================

    @Throws(IOException::class)
    private fun importCSVFromStream(
        context: Context,
        inputStream: InputStream,
        dbName: String
    ) {
        val dbHelper = DatabaseHelper(context, dbName)
        val isDemo = context
            .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .getBoolean("is_demo", false)

        val reader = BufferedReader(InputStreamReader(inputStream))
        val headerLine = reader.readLine()

        if (headerLine.isNullOrBlank()) {
            Log.w(TAG, "CSV empty -> db=$dbName")
            return
        }

        // The header is split on every comma, and so is each row below; quoted fields that contain
        // commas are not handled. A header "Phone Number" normalizes to "phone_number", so header
        // spelling and case do not matter, but other punctuation does.
        val headers = headerLine.removePrefix("\uFEFF").split(",").map { normalizeHeader(it) }

        Log.d(TAG, "CSV headers (${headers.size}) -> ${headers.joinToString()} db=$dbName")

        var lineNumber = 0
        var processed = 0
        var imported = 0
        var skipped = 0

        while (true) {
            // The line counter starts after the header, so line 1 is the first data row, not the
            // first line of the file.
            val line = reader.readLine() ?: break
            lineNumber++
            processed++

            if (line.isBlank()) {
                skipped++
                continue
            }

            val parts = line.split(",")
            val map = mutableMapOf<String, String>()

            // Every header key is filled, with "" when a row has fewer fields than the header, so
            // a short row still passes the key check below. Fields past the header count are
            // dropped.
            headers.forEachIndexed { index, key ->
                map[key] = parts.getOrNull(index)?.trim().orEmpty()
            }

            // This checks that the columns exist in the header, not that the values are filled, so
            // rows with an empty name or phone still reach the insert.
            if (!map.containsKey("name") || !map.containsKey("phone_number")) {
                skipped++
                continue
            }

            try {
                dbHelper.insertOrUpdateClient(map)
                imported++

                val phone = map["phone_number"].orEmpty()
                val name = map["name"].orEmpty()

                // The client is written even with a blank phone, but the creation log entry only
                // happens when a phone is present.
                if (phone.isNotBlank()) {
                    dbHelper.logClientCreated(phone, name)
                }
            } catch (e: Exception) {
                // A failing row is counted as skipped and the import moves on, so one bad row does
                // not abort the rest of the file.
                Log.e(TAG, "Failed insert/update at line=$lineNumber db=$dbName err=${e.message}", e)
                skipped++
            }
        }

        Log.i(
            TAG,
            "IMPORT DONE db=$dbName processed=$processed insertedOrUpdated=$imported skipped=$skipped demo=$isDemo"
        )

        // This close is skipped if reading throws, because it is not in a finally block.
        dbHelper.close()
    }
}
