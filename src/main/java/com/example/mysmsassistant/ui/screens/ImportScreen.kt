/*
 * Lets the user choose or create a target database, pick a CSV file or type a URL, and import that
 * CSV into the chosen database. All screen state lives in remembered Compose variables, so the
 * dropdown, dialog and buttons recompose as that state changes. The import button prefers a picked
 * file over the URL and runs the import on the IO dispatcher inside a coroutine. After a
 * successful import it can mark the target as the active database, then reloads the list so the
 * selection stays valid. While an import runs, isImporting disables the inputs and navigation
 * until the coroutine's finally block resets it.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared log tag for every Log call here, so import steps and failures can be filtered together in
 * logcat.
 */
private const val TAG = "ImportScreen"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyImportCsvScreen(navController: NavHostController) {
    // This context is captured by the dialog, the picker callback and the import coroutines for
    // DatabaseSelector calls, toasts and string lookups.
    val context = LocalContext.current
    // This scope is tied to the composition, so it is cancelled when the screen leaves
    // composition, and any import coroutine still running is cancelled with it.
    val scope = rememberCoroutineScope()

    // ---------------------- state ----------------------
    var selectedFileUri by remember { mutableStateOf<Uri?>(null) }
    // Used only when no file is selected; it is trimmed at import time, so surrounding spaces
    // never reach the importer.
    var urlInput by remember { mutableStateOf("") }

    // database selection
    var dbList by remember { mutableStateOf<List<String>>(emptyList()) } // "clientes.db", "clientes1_log.db" ...
    // This stays empty only if there is no active name and the list is empty; the import then
    // falls back to getActiveDbName.
    var selectedDb by remember { mutableStateOf("") }

    // This flag is used in two places: after a successful import and when the create-database
    // dialog confirms, so creating a database can also make it active.
    var setAsActiveAfterImport by remember { mutableStateOf(true) }
    var showCreateDbDialog by remember { mutableStateOf(false) }
    // This value is never cleared after a confirm, so reopening the dialog shows the last name
    // typed.
    var newDbDisplayName by remember { mutableStateOf("") }
    // This is set on the main thread before each coroutine launches, so the next recomposition
    // disables the pick, URL, import and back controls. The finally block clears it.
    var isImporting by remember { mutableStateOf(false) }

    // Reloads the DB list and selects the preferred DB (or the active one), falling back to the first listed DB
    fun refreshDbListAndSelect(preferred: String? = null) {
        val listFromHelper = DatabaseSelector.listDatabases(context)
        dbList = listFromHelper
        // The choice falls through preferred, then active, then the first listed, then
        // "clientes.db". For example, if preferred is "x.db" and the list is ["a.db","b.db"],
        // "a.db" is selected. An active name is used only if the list contains it.
        var newSelected = preferred ?: DatabaseSelector.getActiveDbName(context)
        if (!listFromHelper.contains(newSelected)) {
            newSelected = listFromHelper.firstOrNull() ?: "clientes.db" // never empty
        }
        selectedDb = newSelected
        Log.d(TAG, "refreshDbListAndSelect -> DBs=${dbList.joinToString()} selected=$selectedDb")
    }

    // ---------------------- populate dbList & selectedDb ----------------------
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not on every
        // recomposition.
        val listFromHelper = DatabaseSelector.listDatabases(context) // e.g. ["clientes.db", "clientes1_log.db"]
        dbList = listFromHelper

        // Prefer real active DB name from app state; fallback to list.firstOrNull(), then empty
        val active = DatabaseSelector.getActiveDbName(context).ifBlank { null }
        // Unlike refreshDbListAndSelect, a non-blank active name is taken even when the list lacks
        // it, and a blank one falls to the first listed name. With an empty active name and an
        // empty list, the result is "".
        selectedDb = active ?: listFromHelper.firstOrNull() ?: ""

        Log.d(TAG, "Loaded DBs=${dbList.joinToString()} active=${DatabaseSelector.getActiveDbName(context)} selected=$selectedDb")
    }

    // File picker
    val filePicker = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
        selectedFileUri = uri
        // GetContent returns null when the user cancels, and that null overwrites any earlier
        // pick. The import then falls back to the URL.
        Log.d(TAG, "File picked -> uri=$uri selectedDb=$selectedDb")
        if (uri != null) {
            // Shown only for a real pick; a cancel produces no toast.
            Toast.makeText(context, context.getString(R.string.toast_selected_file, uri.lastPathSegment), Toast.LENGTH_SHORT).show()
        }
    }

    // Create DB dialog
    if (showCreateDbDialog) {
        // The confirm handler below runs createNewDatabase directly in the click callback, on the
        // main thread.
        AlertDialog(
            onDismissRequest = { showCreateDbDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val display = newDbDisplayName.ifBlank { "db" }
                    val success = DatabaseSelector.createNewDatabase(context, display)
                    if (success) {
                        // This uses the same buildDbFileName call as the preview below, so the
                        // name shown in the dialog is the one selected. If the list does not
                        // contain it, the refresh falls back to active or first.
                        val real = DatabaseSelector.buildDbFileName(display) // "clientes1_log.db"
                        refreshDbListAndSelect(real)
                        // Activation here depends only on the checkbox, with no import involved.
                        if (setAsActiveAfterImport) DatabaseSelector.setActiveDbName(context, real)
                        Toast.makeText(context, context.getString(R.string.toast_created_db, real), Toast.LENGTH_LONG).show()
                        Log.d(TAG, "Created DB $real")
                    } else {
                        Toast.makeText(context, context.getString(R.string.toast_create_db_error), Toast.LENGTH_LONG).show()
                        Log.w(TAG, "createNewDatabase failed for $display")
                    }
                    showCreateDbDialog = false
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = { showCreateDbDialog = false }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.new_database_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.give_new_db_name))
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(value = newDbDisplayName, onValueChange = { newDbDisplayName = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.database_name_label)) }, singleLine = true)
                    Spacer(Modifier.height(8.dp))
                    // The preview is recomputed on each keystroke with the same blank-to-"db"
                    // fallback as the confirm handler.
                    Text(stringResource(R.string.imp_saved_as, DatabaseSelector.buildDbFileName(newDbDisplayName.ifBlank { "db" })), style = MaterialTheme.typography.bodySmall)
                }
            }
        )
    }

    // ---------------------- UI ----------------------
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .align(Alignment.TopCenter)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = stringResource(R.string.title_import_csv), style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(16.dp))

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(stringResource(R.string.target_database), style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))

                    // DB dropdown: show dbList (file names). If dbList empty -> show clientes.db as default
                    var dropdownExpanded by remember { mutableStateOf(false) }
                    // The dropdown toggles on every anchor tap and closes on dismiss or when an
                    // item is chosen.
                    ExposedDropdownMenuBox(expanded = dropdownExpanded, onExpandedChange = { dropdownExpanded = !dropdownExpanded }) {
                        OutlinedTextField(
                            modifier = Modifier.menuAnchor().fillMaxWidth(),
                            readOnly = true,
                            value = selectedDb,
                            onValueChange = {},
                            label = { Text(stringResource(R.string.database_label)) },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = dropdownExpanded) }
                        )

                        // The "clientes.db" placeholder matches the last-resort fallback in
                        // refreshDbListAndSelect. Choosing it sets selectedDb even though the list
                        // does not contain it.
                        val options = if (dbList.isEmpty()) listOf("clientes.db") else dbList
                        ExposedDropdownMenu(expanded = dropdownExpanded, onDismissRequest = { dropdownExpanded = false }) {
                            options.forEach { dbName ->
                                DropdownMenuItem(text = { Text(dbName) }, onClick = { selectedDb = dbName; dropdownExpanded = false })
                            }
                        }
                    }

                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = setAsActiveAfterImport, onCheckedChange = { setAsActiveAfterImport = it })
                            Spacer(Modifier.width(8.dp))
                            Text(text = stringResource(R.string.set_as_active_after_import))
                        }

                        TextButton(onClick = { showCreateDbDialog = true }) {
                            Icon(imageVector = Icons.Default.Add, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text(text = stringResource(R.string.new_database_button), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }

                    Spacer(Modifier.height(4.dp))
                    // Read directly from DatabaseSelector instead of from Compose state, so it
                    // reflects setActiveDbName only when this card recomposes.
                    Text(text = stringResource(R.string.active_db, DatabaseSelector.getActiveDbName(context)), style = MaterialTheme.typography.bodySmall)
                }
            }

            Spacer(Modifier.height(24.dp))

            // CSV button - only picks file
            Button(onClick = { filePicker.launch("text/csv") }, modifier = Modifier.fillMaxWidth(), enabled = !isImporting) {
                Text(text = stringResource(R.string.import_csv_btn))
            }

            Spacer(Modifier.height(16.dp))
            Text(text = stringResource(R.string.title_import_url), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))

            // URL input
            OutlinedTextField(value = urlInput, onValueChange = { urlInput = it }, modifier = Modifier.fillMaxWidth(), enabled = !isImporting, label = { Text("URL") })

            Spacer(Modifier.height(24.dp))

            // The progress bar shows only while isImporting is true; that flag alone drives it,
            // not any real progress value.
            if (isImporting) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(12.dp))
            }

            // IMPORT button
            Button(onClick = {
                if (isImporting) return@Button

                // target DB file name (e.g. "clientes.db")
                val target = selectedDb.ifBlank { DatabaseSelector.getActiveDbName(context) }

                // If a file is selected -> import file (priority)
                if (selectedFileUri != null) {
                    // By this point the target has been resolved from selectedDb, falling back to
                    // the active name. A picked file wins even when the URL field also has text.
                    isImporting = true
                    Log.d(TAG, "IMPORT start -> fileUri=${selectedFileUri.toString()} targetDb=$target setActiveAfter=$setAsActiveAfterImport")
                    scope.launch {
                        try {
                            // Only the import call runs on the IO dispatcher. Everything after
                            // withContext resumes on the main dispatcher, where toasts and state
                            // writes belong.
                            val res = withContext(Dispatchers.IO) {
                                // selectedFileUri cannot be changed during the import, because the
                                // picker button is disabled while isImporting is true.
                                DatabaseSelector.importCsvFromUriToDb(context, selectedFileUri!!, target)
                            }
                            Log.d(TAG, "importCsvFromUriToDb returned=$res")
                            // This runs only after the import returns normally. If it throws, the
                            // code skips both activation and the refresh.
                            if (setAsActiveAfterImport) DatabaseSelector.setActiveDbName(context, target)

                            // Refreshing with the target as preferred keeps it selected when the
                            // list contains it, for example a new file the import just created.
                            refreshDbListAndSelect(target)

                            // The string returned by the importer is shown to the user as-is, so
                            // its wording is the success or status message.
                            Toast.makeText(context, res, Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            Log.e(TAG, "Exception during importCsvFromUriToDb", e)
                            // This message is written in the code, not read from string resources,
                            // and it appends the exception text.
                            Toast.makeText(context, "Erro ao importar: ${e.message}", Toast.LENGTH_LONG).show()
                        } finally {
                            // Resetting in finally re-enables the controls after success or
                            // failure alike.
                            isImporting = false
                        }
                    }
                    // Returning here stops the URL branch from also running for the same click.
                    return@Button
                }

                // If URL present -> import URL
                if (urlInput.isNotBlank()) {
                    isImporting = true
                    // The trimmed URL is copied before launch, so the coroutine works with this
                    // snapshot.
                    val url = urlInput.trim()
                    Log.d(TAG, "IMPORT start -> url=$url targetDb=$target setActiveAfter=$setAsActiveAfterImport")
                    scope.launch {
                        try {
                            val res = withContext(Dispatchers.IO) {
                                DatabaseSelector.importCsvFromUrlToDb(context, url, target)
                            }
                            Log.d(TAG, "importCsvFromUrlToDb returned=$res")
                            // This follows the same success-only activation and refresh as the
                            // file branch, with the URL target.
                            if (setAsActiveAfterImport) DatabaseSelector.setActiveDbName(context, target)

                            refreshDbListAndSelect(target)

                            Toast.makeText(context, res, Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            Log.e(TAG, "Exception during importCsvFromUrlToDb", e)
                            Toast.makeText(context, "Erro ao importar URL: ${e.message}", Toast.LENGTH_LONG).show()
                        } finally {
                            isImporting = false
                        }
                    }
                    return@Button
                }

                // if neither file nor URL -> toast
                Toast.makeText(context, context.getString(R.string.toast_no_input), Toast.LENGTH_SHORT).show()
            }, modifier = Modifier.fillMaxWidth().height(55.dp), enabled = !isImporting) {
                // One button serves both the file and the URL path; the branch chosen depends only
                // on the state when it is clicked.
                Text(text = stringResource(R.string.import_url_btn))
            }

            Spacer(Modifier.height(24.dp))
        }

        // Back main
        Button(onClick = { navController.navigate("main_screen") }, modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).fillMaxWidth().height(50.dp), enabled = !isImporting) {
            // navigate adds "main_screen" as a new destination on the back stack. The button is
            // disabled during an import so the screen is not left mid-import.
            Text(text = stringResource(R.string.back_main))
        }
    }
}

// Reloads the DB list into the import states and selects preferred, else the active DB, else the first listed.
internal fun refreshDbListAndSelect(context: Context, dbList: MutableState<List<String>>, selectedDb: MutableState<String>, preferred: String?) {
    // This follows the same precedence as the local helper but writes through MutableState
    // holders, so callers outside this composable can drive it. For example, if preferred is null,
    // the active name is "b.db" and the list is ["a.db"], then "a.db" is selected; with an empty
    // list, "clientes.db" is selected.
    val list = DatabaseSelector.listDatabases(context)
    dbList.value = list
    val wanted = preferred ?: DatabaseSelector.getActiveDbName(context)
    selectedDb.value = if (wanted in list) wanted else list.firstOrNull() ?: "clientes.db"
}
