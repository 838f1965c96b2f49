/*
 * Imports the file whose Uri is held in selectedFileUri into the database named targetDb,
 * optionally makes targetDb the active database, and reports the outcome by Toast and log. Success
 * then refreshes dbList and selectedDb toward targetDb. Any exception becomes an error Toast, and
 * isImporting is cleared on every path.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.utils.ExcelImporter

/**
 * Executes file import logic from a local Uri.
 * This function runs inside a suspend context and handles exceptions and UI feedback.
 */
suspend fun importFromFile(
    context: Context,
    targetDb: String,
    selectedFileUri: MutableState<Uri?>,
    setAsActiveAfterImport: MutableState<Boolean>,
    dbList: MutableState<List<String>>,
    selectedDb: MutableState<String>,
    isImporting: MutableState<Boolean>
) {
    try {
        // A null Uri throws here, so it reaches the catch below and shows the error Toast instead
        // of escaping to the caller.
        val uri = selectedFileUri.value!!

        ExcelImporter.importFileFromUri(context, uri, targetDb)
        if (setAsActiveAfterImport.value) DatabaseSelector.setActiveDbName(context, targetDb)
        Toast.makeText(context, context.getString(R.string.toast_import_success), Toast.LENGTH_SHORT).show()
        Log.i("ImportScreen", "IMPORT success -> targetDb=$targetDb")
        refreshDbListAndSelect(context, dbList, selectedDb, targetDb)

    } catch (e: Exception) {
        Log.e("ImportScreen", "IMPORT error -> ${e.message}", e)
        // A null exception message is passed as an empty string into the formatted text.
        Toast.makeText(context, context.getString(R.string.toast_import_error, e.message ?: ""), Toast.LENGTH_LONG).show()
    } finally {
        isImporting.value = false
    }
}
