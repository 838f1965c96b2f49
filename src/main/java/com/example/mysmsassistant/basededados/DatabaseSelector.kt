/*
 * Manages the SQLite files the app keeps in its databases directory and which of them is active.
 * The active name is stored under active_db_name in app_prefs. getActiveDbName, setActiveDbName,
 * ensureDatabaseExists and deleteDatabase treat a blank name as clientes.db. Creation derives a
 * file name from a display name and opens it through DatabaseHelper, and imports hand off to
 * ExcelImporter. Deleting or renaming the active file also moves the stored active name.
 */
package com.example.mysmsassistant.basededados

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.mysmsassistant.R
import com.example.mysmsassistant.utils.ExcelImporter
import java.io.File
import java.util.Locale

object DatabaseSelector {

    private const val PREFS = "app_prefs"
    private const val KEY_ACTIVE_DB = "active_db_name"
    private const val DEFAULT_DB = "clientes.db"

    fun getDefaultDbName(): String = DEFAULT_DB

    /**
     * A stored value that is blank or missing both yield clientes.db.
     */
    fun getActiveDbName(context: Context): String {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val saved = sp.getString(KEY_ACTIVE_DB, DEFAULT_DB) ?: DEFAULT_DB
        return if (saved.isBlank()) DEFAULT_DB else saved
    }

    fun setActiveDbName(context: Context, dbName: String) {
        val fixed = if (dbName.isBlank()) DEFAULT_DB else dbName
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ACTIVE_DB, fixed)
            .apply()
        Log.d("DB_SELECTOR", "Active DB set to: $fixed")
    }

    private fun getDbDir(context: Context): File {
        return File(context.applicationInfo.dataDir, "databases")
    }

    /**
     * Example: files b.db, a.db and a.db-journal give [a.db, b.db, clientes.db]. The default is
     * appended when missing and keeps its sorted place when present. A missing directory, or one
     * listFiles cannot read, yields just clientes.db.
     */
    fun listDatabases(context: Context): List<String> {
        val dir = getDbDir(context)
        if (!dir.exists()) return listOf(DEFAULT_DB)

        return dir.listFiles()
            ?.map { it.name }
            ?.filter { it.endsWith(".db", ignoreCase = true) }
            ?.filterNot { it.endsWith(".db-journal", true) }
            ?.filterNot { it.endsWith(".db-wal", true) }
            ?.filterNot { it.endsWith(".db-shm", true) }
            ?.sorted()
            ?.let { (it + DEFAULT_DB).distinct() }
            ?: listOf(DEFAULT_DB)
    }

    /**
     * Example: "São João" has its accents stripped to "Sao Joao", becomes "sao_joao", and gives
     * db_clients__sao_joao.db. A name with no letters or digits left, like "!!!", becomes
     * db_clients__db.db. Different display names can map to the same file.
     */
    fun buildDbFileName(displayName: String): String {
        val normalized = java.text.Normalizer.normalize(displayName.trim(), java.text.Normalizer.Form.NFD)
        val noAccents = normalized.replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")

        val safe = noAccents
            .trim()
            .lowercase(Locale.ROOT)
            .replace(Regex("\\s+"), "_")
            .replace(Regex("[^a-z0-9_]+"), "")
            .ifBlank { "db" }

        return "db_clients__$safe.db"
    }

    /**
     * Creates the databases directory on demand, even when the caller only checks whether a file
     * exists.
     */
    fun getDbFile(context: Context, dbName: String): File {
        val dir = getDbDir(context)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, dbName)
    }

    fun ensureDatabaseExists(context: Context, dbName: String) {
        val fixed = if (dbName.isBlank()) DEFAULT_DB else dbName
        val helper = DatabaseHelper(context, fixed)
        helper.writableDatabase.close() // força abrir e criar
        Log.d("DB_SELECTOR", "ensureDatabaseExists: $fixed")
    }

    /**
     * Creates the database whose file name buildDbFileName gives for displayName; false if it can't be
     * created.
     */
    fun createNewDatabase(context: Context, displayName: String): Boolean = try {
        ensureDatabaseExists(context, buildDbFileName(displayName))
        true
    } catch (e: Exception) {
        Log.e("DB_SELECTOR", "createNewDatabase failed: $displayName", e)
        false
    }

    /** Imports a CSV file into dbName through ExcelImporter; returns the message shown to the user. */
    fun importCsvFromUriToDb(context: Context, uri: Uri, dbName: String): String {
        // Only a completed import reaches the success message; an exception from ExcelImporter
        // propagates to the caller.
        ExcelImporter.importFileFromUri(context, uri, dbName)
        return context.getString(R.string.toast_import_success)
    }

    suspend fun importCsvFromUrlToDb(context: Context, url: String, dbName: String): String {
        ExcelImporter.importFromURL(context, url, dbName)
        return context.getString(R.string.toast_import_url_success)
    }

    /**
     * The default file is refused unless allowDeleteDefault is set. If the target is active, the
     * active name is reset to clientes.db first. Context.deleteDatabase returns false when no such
     * file exists.
     */
    fun deleteDatabase(context: Context, dbName: String, allowDeleteDefault: Boolean = false): Boolean {
        val fixed = if (dbName.isBlank()) DEFAULT_DB else dbName
        if (!allowDeleteDefault && fixed == DEFAULT_DB) {
            Log.w("DB_SELECTOR", "deleteDatabase blocked for default db: $fixed")
            return false
        }
        // se for a ativa, voltamos para default antes de apagar
        if (getActiveDbName(context) == fixed) {
            setActiveDbName(context, DEFAULT_DB)
        }
        val ok = context.deleteDatabase(fixed)
        Log.d("DB_SELECTOR", "deleteDatabase($fixed) -> $ok")
        return ok
    }

    /**
     * Fails without touching anything if the source is missing or the target already exists.
     * File.renameTo's result decides success, and only on success does the active name follow the
     * file.
     */
    fun renameDatabase(context: Context, oldName: String, newName: String): Boolean {
        val oldFile = getDbFile(context, oldName)
        val newFile = getDbFile(context, newName)

        if (!oldFile.exists()) {
            Log.w("DB_SELECTOR", "renameDatabase: source not found: $oldName")
            return false
        }
        if (newFile.exists()) {
            Log.w("DB_SELECTOR", "renameDatabase: target already exists: $newName")
            return false
        }

        val ok = oldFile.renameTo(newFile)
        if (ok) {
            // se estava ativa, atualiza o ativo
            if (getActiveDbName(context) == oldName) {
                setActiveDbName(context, newName)
            }
        }
        Log.d("DB_SELECTOR", "renameDatabase($oldName -> $newName) -> $ok")
        return ok
    }
}
