/*
 * Imports from a remote url into the database named targetDb, following the same steps as
 * importFromFile. It takes a plain String url rather than a Uri state and uses the URL-specific
 * success and error messages.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.utils.ExcelImporter

/**
 * Executes import logic from a remote URL.
 * This function runs inside a suspend context and manages UI feedback via Toast messages.
 */
suspend fun importFromUrl(
    context: Context,
    url: String,
    targetDb: String,
    setAsActiveAfterImport: MutableState<Boolean>,
    dbList: MutableState<List<String>>,
    selectedDb: MutableState<String>,
    isImporting: MutableState<Boolean>
) {
    try {
        // If this throws, the active database, the success Toast and the list refresh are all
        // skipped, so a failed import never changes which database is active.
        ExcelImporter.importFromURL(context, url, targetDb)
        if (setAsActiveAfterImport.value) DatabaseSelector.setActiveDbName(context, targetDb)
        Toast.makeText(context, context.getString(R.string.toast_import_url_success), Toast.LENGTH_SHORT).show()
        Log.i("ImportScreen", "IMPORT success -> url=$url targetDb=$targetDb")
        refreshDbListAndSelect(context, dbList, selectedDb, targetDb)

    } catch (e: Exception) {
        Log.e("ImportScreen", "IMPORT URL error -> ${e.message}", e)
        Toast.makeText(context, context.getString(R.string.toast_import_url_error, e.message ?: ""), Toast.LENGTH_LONG).show()
    } finally {
        // Runs on success and on failure alike, so the caller's importing flag is always reset.
        isImporting.value = false
    }
}
