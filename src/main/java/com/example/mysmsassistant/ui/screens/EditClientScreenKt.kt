/*
 * Shows an edit form for one client row and a picker for that client's contact status, both read
 * from the active database chosen by DatabaseSelector. MyEditClientScreen takes the numeric id
 * from the navigation arguments and passes it as a string to EditClientScreen. reload reads every
 * visible column on the IO dispatcher, guesses each column's type from its value, and copies the
 * results into three snapshot maps. The form writes only into updatedValues. The status list, the
 * selected status and the dialog flags are separate state holders. The save button passes the
 * original map, the edited map and the selected status id to SaveClientAction.
 */
package com.example.mysmsassistant.ui.screens

import android.app.DatePickerDialog
import android.content.ContentValues
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.ContactStatus
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Route edit_client_screen/{id}: the id comes from this destination's back stack entry.
@Composable
fun MyEditClientScreen(navController: NavController) {
    // Bundle.getInt falls back to 0, so a missing argument becomes id 0 instead of failing. The id
    // is turned into a string because rawQuery binds its arguments as strings.
    val clientId = remember { navController.currentBackStackEntry?.arguments?.getInt("id") ?: 0 }
    EditClientScreen(clientId.toString(), navController)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditClientScreen(clientId: String, navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The database name is read once and kept across recompositions. The helper is recreated only
    // if that remembered name changes.
    val dbName = remember { DatabaseSelector.getActiveDbName(context) }
    val helper = remember(dbName) { DatabaseHelper(context, dbName) }

    // clientData keeps the values as loaded and decides which fields the form lists. updatedValues
    // starts as a copy and takes every edit. columnTypes maps each column to "date", "number" or
    // "text".
    val clientData = remember { mutableStateMapOf<String, String>() }
    val updatedValues = remember { mutableStateMapOf<String, String>() }
    val columnTypes = remember { mutableStateMapOf<String, String>() }

    // --- Status ---
    val statuses = remember { mutableStateOf<List<ContactStatus>>(emptyList()) }
    // null means the client has no status. The dropdown shows this as "Sem estado".
    val selectedStatusId = remember { mutableStateOf<Long?>(null) }
    val showStatusMenu = remember { mutableStateOf(false) }
    val showManageStatuses = remember { mutableStateOf(false) }
    val newStatusLabel = remember { mutableStateOf("") }
    // The colour field keeps this text after a status is added. Only the name field is cleared.
    val newStatusColor = remember { mutableStateOf("#1E88E5") }

    // --- Carregar cliente ---
    suspend fun reload() {
        // All cursor work runs on the IO dispatcher and returns plain maps. The snapshot maps are
        // then filled after withContext returns, back on the caller's context.
        val row = withContext(Dispatchers.IO) {
            val db = helper.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM clientes WHERE id = ?", arrayOf(clientId))
            val data = mutableMapOf<String, String>()
            val types = mutableMapOf<String, String>()

            // When no row matches, each visible column name is still added with an empty value and
            // no type. The form then shows blank text fields.
            if (cursor.moveToFirst()) {
                for (i in 0 until cursor.columnCount) {
                    val col = cursor.getColumnName(i)
                    // SQL NULL is read as an empty string, so a null column shows as an empty
                    // field and is typed "text".
                    val value = cursor.getString(i) ?: ""
                    if (col in HIDDEN_COLS) continue
                    data[col] = value
                    // The type is guessed from the current value, not from the schema. A value of
                    // four, two and two digits joined by hyphens becomes "date", "12.5" becomes
                    // "number", and "" or "abc" becomes "text". A date column that is empty
                    // therefore gets a plain text field.
                    types[col] = when {
                        Regex("""\d{4}-\d{2}-\d{2}""").matches(value) -> "date"
                        value.toDoubleOrNull() != null -> "number"
                        else -> "text"
                    }
                }
            } else cursor.columnNames.filter { it !in HIDDEN_COLS }.forEach { data[it] = "" }
            cursor.close()
            Pair(data, types)
        }
        // Each map is cleared before it is filled, so columns from an earlier load do not remain.
        // This also throws away any edits not yet saved.
        clientData.clear(); clientData.putAll(row.first)
        updatedValues.clear(); updatedValues.putAll(row.first)
        columnTypes.clear(); columnTypes.putAll(row.second)

        // --- Carregar status ---
        statuses.value = withContext(Dispatchers.IO) { helper.getAllStatuses() }
        // The status is looked up by phone_number, not by the client id. A blank or missing phone
        // skips the query and leaves the client with no status.
        val phone = row.first["phone_number"] ?: ""
        selectedStatusId.value = withContext(Dispatchers.IO) {
            if (phone.isBlank()) null else helper.getClientStatusId(phone)
        }
    }

    // The load runs again when the client id or the database name changes, and not on plain
    // recomposition.
    LaunchedEffect(clientId, dbName) {
        reload()
    }

    // === Dialog Gerir Estados ===
    if (showManageStatuses.value) {
        // Adding or deleting a status here changes the shared status list right away. It does not
        // depend on the client form being saved.
        AlertDialog(
            onDismissRequest = { showManageStatuses.value = false },
            confirmButton = {
                TextButton(onClick = { showManageStatuses.value = false }) { Text("Fechar") }
            },
            title = { Text("Gerir Estados") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = newStatusLabel.value,
                        onValueChange = { newStatusLabel.value = it },
                        label = { Text("Nome do estado") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = newStatusColor.value,
                        onValueChange = { newStatusColor.value = it },
                        label = { Text("Cor (Hex) ex: #1E88E5") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The name is trimmed and a blank name is ignored. The colour text is passed
                    // unchecked, and an invalid colour shows as grey when drawn. After a status is
                    // added, the list is read again so the new entry appears in both the dialog
                    // and the dropdown.
                    Button(onClick = {
                        val name = newStatusLabel.value.trim()
                        if (name.isNotEmpty()) {
                            coroutineScope.launch {
                                helper.addStatus(name, newStatusColor.value)
                                statuses.value = helper.getAllStatuses()
                                newStatusLabel.value = ""
                            }
                        }
                    }) { Text("Adicionar") }

                    HorizontalDivider()

                    statuses.value.forEach { st ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // parseColor throws on text it cannot parse, such as "blue1".
                                // runCatching turns that into grey, so a bad stored colour cannot
                                // crash the list.
                                val c = runCatching { android.graphics.Color.parseColor(st.color) }.getOrDefault(android.graphics.Color.GRAY)
                                Box(Modifier.size(12.dp).clip(CircleShape).background(Color(c)))
                                Spacer(Modifier.width(8.dp))
                                Text(st.label)
                            }
                            IconButton(onClick = {
                                coroutineScope.launch {
                                    helper.deleteStatus(st.id)
                                    statuses.value = helper.getAllStatuses()
                                    // Clearing the selection stops the client from keeping the id
                                    // of a status that has just been deleted.
                                    if (selectedStatusId.value == st.id) selectedStatusId.value = null
                                }
                            }) { Icon(Icons.Default.Delete, contentDescription = "Apagar") }
                        }
                    }
                }
            }
        )
    }

    // === UI principal ===
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Editar Cliente") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Dropdown de status
                ExposedDropdownMenuBox(
                    expanded = showStatusMenu.value,
                    onExpandedChange = { showStatusMenu.value = !showStatusMenu.value }
                ) {
                    // The text falls back to "Sem estado" when nothing is selected and also when
                    // the selected id is not in the loaded list.
                    val currentName = statuses.value.find { it.id == selectedStatusId.value }?.label ?: "Sem estado"
                    OutlinedTextField(
                        value = currentName,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Estado do cliente") },
                        trailingIcon = {
                            IconButton(onClick = { showStatusMenu.value = true }) {
                                Icon(Icons.Default.Check, contentDescription = "Escolher estado")
                            }
                        },
                        modifier = Modifier.fillMaxWidth().menuAnchor()
                    )
                    // The first item clears the selection. Each later item sets the selected id to
                    // one status. Both close the menu.
                    DropdownMenu(
                        expanded = showStatusMenu.value,
                        onDismissRequest = { showStatusMenu.value = false }
                    ) {
                        DropdownMenuItem(
                            text = { Text("Sem estado") },
                            onClick = {
                                selectedStatusId.value = null
                                showStatusMenu.value = false
                            }
                        )
                        statuses.value.forEach { st ->
                            DropdownMenuItem(
                                text = { Text(st.label) },
                                leadingIcon = {
                                    val c = runCatching { android.graphics.Color.parseColor(st.color) }.getOrDefault(android.graphics.Color.GRAY)
                                    Box(Modifier.size(12.dp).clip(CircleShape).background(Color(c)))
                                },
                                onClick = {
                                    selectedStatusId.value = st.id
                                    showStatusMenu.value = false
                                }
                            )
                        }
                    }
                }

                // This opens the status management dialog drawn above, through showManageStatuses.
                TextButton(onClick = { showManageStatuses.value = true }) {
                    Text("Criar / Gerir estados")
                }

                Spacer(Modifier.height(8.dp))

                // One field is drawn per key in clientData. The value shown is taken from
                // updatedValues, so edits appear straight away. The label is built from the column
                // name, so "phone_number" becomes "Phone number".
                clientData.forEach { (key, original) ->
                    val value = updatedValues[key] ?: original
                    // A column with no type falls back to a text field. This happens for the blank
                    // fields made when no row was found.
                    val type = columnTypes[key] ?: "text"
                    val label = key.replace("_", " ").replaceFirstChar { it.uppercase() }

                    Text(label)
                    Spacer(Modifier.height(4.dp))
                    // Only "date" gets its own input. "number" and "text" share the same free text
                    // field.
                    when (type) {
                        "date" -> {
                            DateInputField(key, value) { newDate ->
                                updatedValues[key] = newDate
                            }
                        }
                        else -> {
                            OutlinedTextField(
                                value = value,
                                onValueChange = { updatedValues[key] = it },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // SaveClientAction is called during composition and returns the click handler. It
                // is given the scope, the helper, both maps and the selected status holder.
                Button(
                    onClick = SaveClientAction(coroutineScope, context, navController, updatedValues, helper, clientId, clientData, selectedStatusId),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Salvar Alterações")
                }
            }
        }
    )
}

/**
 * Shows a read-only date field whose value can change only through a DatePickerDialog.
 * onDateSelected receives the chosen date as a zero-padded year-month-day string. Because that
 * string matches the date pattern in reload, the column is still typed as a date after the next
 * load.
 */
@Composable
private fun DateInputField(label: String, dateValue: String, onDateSelected: (String) -> Unit) {
    val context = LocalContext.current
    // A new Calendar is made on each recomposition, so the picker opens on today's date and not on
    // the date already in the field.
    val calendar = Calendar.getInstance()

    OutlinedTextField(
        value = dateValue,
        onValueChange = { /* apenas via picker */ },
        modifier = Modifier.fillMaxWidth(),
        readOnly = true,
        label = {
            val prettyLabel = label.replace("_", " ").replaceFirstChar { it.uppercase() }
            Text(prettyLabel)
        },
        trailingIcon = {
            TextButton(
                onClick = {
                    val datePicker = DatePickerDialog(
                        context,
                        { _, year, month, dayOfMonth ->
                            val formatted = "%04d-%02d-%02d".format(year, month + 1, dayOfMonth)
                            // Calendar months count from zero, which is why one is added above.
                            // Month index 0 and day 3 of year 5 format as "0005-01-03".
                            onDateSelected(formatted)
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    datePicker.show()
                }
            ) {
                Text("\uD83D\uDCC5")
            }
        }
    )
}

/**
 * Columns in this set are skipped when loading, so they never appear in the form or in the maps
 * passed to SaveClientAction. Being internal, the set can be reused anywhere in the module.
 */
internal val HIDDEN_COLS = setOf("id", "status_id", "created_at", "updated_at")
