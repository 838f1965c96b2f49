/*
 * Builds the notes screen: a header with back navigation, a tab row, and a body that shows either
 * a form for creating a note or checklist, or a feed of what has been saved. All reads and writes
 * go through one DatabaseHelper remembered in NotesScreen and passed down to both tabs, so both
 * tabs work on the same database. The create form keeps its input in local Compose state and
 * writes only when its button passes the title check. The feed takes its rows from loadRows and
 * reloads them after each successful delete and after the list dialog closes. searchEntity turns
 * the helper's search results into EntityChoice values for linking, and loadRows merges notes and
 * lists into one feed sorted by update time.
 */
package com.example.mysmsassistant.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNoteList

/**
 * Hosts both tabs and picks which one to show from a single integer tab index.
 */
@Composable
fun NotesScreen(navController: NavHostController) {
    val context = LocalContext.current
    // remember with no keys keeps one helper for as long as NotesScreen stays in composition, so
    // recompositions do not build a new one; both tabs receive this same instance.
    val helper = remember { DatabaseHelper(context, "clientes.db") }
    // The holder itself is kept, not just its value, because it is handed to NotesScreenTabs
    // below. The delegated tab var reads the same state, so a write made through that holder
    // recomposes this screen with the new index.
    val tabState = remember { mutableStateOf(0) }
    var tab by tabState

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pops the back stack rather than navigating to a fixed route, so the user returns
                // to whichever screen was below this one.
                IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                Text("Notes", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }

            // The index is given to ScrollableTabRow so it can highlight the active tab. The tabs
            // themselves come from invoking the composable that NotesScreenTabs returns for this
            // state.
            ScrollableTabRow(selectedTabIndex = tab) {
                NotesScreenTabs(tabState)()
            }

            // Index 0 shows the create form and any other value shows the feed. Switching removes
            // the other branch from composition and its remembered state is discarded: typed input
            // in the form is lost, and the feed loads its rows again the next time it appears.
            if (tab == 0) {
                CreateNoteTab(helper)
            } else {
                CreatedNotesTab(helper)
            }
        }
    }
}

/**
 * Form that builds a note or a checklist, optionally linked to a client, product or quote, and
 * saves it through the helper only when the trimmed title is not blank.
 */
@Composable
private fun CreateNoteTab(helper: DatabaseHelper) {
    val context = LocalContext.current

    // noteKind is "note" or "list", and entityType is "general", "client", "product" or "quote".
    // These exact strings are compared below, and entityType is saved as given.
    var noteKind by remember { mutableStateOf("note") }
    var entityType by remember { mutableStateOf("general") }
    var entityQuery by remember { mutableStateOf("") }
    // Holds the record picked from either the inline results or the show-all dialog. Its entityKey
    // is what gets saved, and null means no link, which saves an empty key.
    var selectedEntity by remember { mutableStateOf<EntityChoice?>(null) }
    var entityResults by remember { mutableStateOf<List<EntityChoice>>(emptyList()) }

    var title by remember { mutableStateOf("") }
    var noteText by remember { mutableStateOf("") }
    var newListItem by remember { mutableStateOf("") }
    // Items of a list that is not saved yet. They reach the database only after createNoteList
    // returns a positive id.
    var tempItems by remember { mutableStateOf<List<TempListItem>>(emptyList()) }
    var showAllDialog by remember { mutableStateOf(false) }

    // Reads entityType and entityQuery when called, so callers must set the new type first, as the
    // radio handlers do. The search runs synchronously inside the calling callback.
    fun refreshSearch() {
        entityResults = searchEntity(helper, entityType, entityQuery)
    }

    // This remember sits inside the if, so it leaves composition when the dialog closes and the
    // full list is fetched again each time the dialog opens. The entityType key also refetches if
    // the type differs.
    if (showAllDialog && entityType != "general") {
        // A single blank query lists every record of the chosen type
        val allResults = remember(entityType) { searchEntity(helper, entityType, " ") }

        // confirmButton is empty, so Close is the only button. Tapping a card both selects that
        // record and closes the dialog. Close or an outside tap leaves the current selection
        // unchanged.
        AlertDialog(
            onDismissRequest = { showAllDialog = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showAllDialog = false }) { Text("Close") }
            },
            title = { Text("Choose ${entityType.replaceFirstChar { it.uppercase() }}") },
            text = {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(allResults) { row ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The new pick replaces any earlier one. The inline results
                                    // and the query text are left as they were.
                                    selectedEntity = row
                                    showAllDialog = false
                                },
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
                                Text(row.title, fontWeight = FontWeight.SemiBold)
                                Text(row.subtitle, maxLines = 2)
                            }
                        }
                    }
                }
            }
        )
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // Switching kind keeps the title, since both editors bind to the same title state.
            // Note content and queued list items are also kept while their editor is hidden.
            SectionCard(title = "1) Choose type") {
                ChoiceRow("Note", noteKind == "note") { noteKind = "note" }
                ChoiceRow("List", noteKind == "list") { noteKind = "list" }
            }
        }

        item {
            SectionCard(title = "2) Link to") {
                // General clears both the pick and the results because nothing can be linked.
                // entityQuery is left as is, so choosing a type later searches with that text at
                // once.
                ChoiceRow("General", entityType == "general") {
                    entityType = "general"
                    selectedEntity = null
                    entityResults = emptyList()
                }
                // The type changes here and the query text is kept. The results are recomputed
                // for the new type right away.
                ChoiceRow("Client", entityType == "client") {
                    entityType = "client"
                    // The pick is cleared because a key found for the previous type would
                    // otherwise be saved against the new type.
                    selectedEntity = null
                    refreshSearch()
                }
                ChoiceRow("Product", entityType == "product") {
                    entityType = "product"
                    selectedEntity = null
                    refreshSearch()
                }
                ChoiceRow("Quote", entityType == "quote") {
                    entityType = "quote"
                    selectedEntity = null
                    refreshSearch()
                }
            }

            // The search section is shown only for linkable types. With General there is nothing
            // to pick, and the save handlers pass an empty entityKey.
            if (entityType != "general") {
                SectionCard(title = "3) Pick ${entityType.replaceFirstChar { it.uppercase() }}") {
                    // Every keystroke reruns the search with the full current text. An empty query
                    // is passed through unchanged, and what it matches is up to the helper.
                    OutlinedTextField(
                        value = entityQuery,
                        onValueChange = {
                            entityQuery = it
                            refreshSearch()
                        },
                        label = { Text("Search by letter/word") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Opens the dialog above, which lists every record of the current type
                    // regardless of the typed query.
                    OutlinedButton(onClick = {
                        showAllDialog = true
                    }) {
                        // The label is the raw type plus "s"; for example "quote" gives "Show all
                        // quotes".
                        Text("Show all ${entityType}s")
                    }

                    // The inline list is hidden when there are no results, so a search that
                    // matches nothing shows no message.
                    if (entityResults.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // This nested lazy list sits inside an item of the outer LazyColumn, so it
                        // needs the bounded max height. A vertical lazy list measured with
                        // unbounded height throws at run time.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 260.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            items(entityResults) { row ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Unlike the dialog, a tap here only sets the pick and
                                            // leaves the results visible, so another row can still
                                            // be chosen.
                                            selectedEntity = row
                                        },
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
                                        Text(row.title, fontWeight = FontWeight.SemiBold)
                                        Text(row.subtitle, maxLines = 2)
                                    }
                                }
                            }
                        }
                    }

                    // The !! below is reached only after this null check within the same
                    // composition.
                    if (selectedEntity != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Selected: ${selectedEntity!!.title}",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // Only one of the two editors is emitted. The other editor's values stay in the remembered
        // vars above.
        if (noteKind == "note") {
            item {
                SectionCard(title = "4) Write note") {
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        label = { Text("Title (required)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = noteText,
                        onValueChange = { noteText = it },
                        label = { Text("Content") },
                        modifier = Modifier.fillMaxWidth().height(180.dp)
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The title is trimmed before the blank check and before saving, so "  Buy
                    // milk " is stored as "Buy milk". The content is saved exactly as typed.
                    Button(onClick = {
                        val titleValue = title.trim()
                        if (titleValue.isBlank()) {
                            // The early return leaves the form untouched, so the user can add a
                            // title and press again.
                            Toast.makeText(context, "Title is required.", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val id = helper.addAppNote(
                            title = titleValue,
                            note = noteText,
                            entityType = entityType,
                            entityKey = selectedEntity?.entityKey ?: ""
                        )
                        if (id > 0L) {
                            // Any id above zero counts as success. Zero or a negative id leads to
                            // the failure toast, which leaves every field as typed.
                            Toast.makeText(context, "Note created.", Toast.LENGTH_SHORT).show()
                            // Only the text, the pick and the search are reset. noteKind and
                            // entityType stay, so several notes can be added one after another
                            // under the same kind of link.
                            title = ""
                            noteText = ""
                            selectedEntity = null
                            entityQuery = ""
                            entityResults = emptyList()
                        } else {
                            Toast.makeText(context, "Could not create note.", Toast.LENGTH_SHORT).show()
                        }
                    }) {
                        Text("Create note")
                    }
                }
            }
        } else {
            item {
                SectionCard(title = "4) Create list") {
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        label = { Text("List title (required)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // weight gives the item field all the row width the add button does not take.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        OutlinedTextField(
                            value = newListItem,
                            onValueChange = { newListItem = it },
                            label = { Text("List item") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        // Blank or spaces-only input is ignored without a message. Otherwise the
                        // trimmed text is appended at the end and the field is cleared. The
                        // current time in milliseconds is passed as the item's first value.
                        IconButton(onClick = {
                            val value = newListItem.trim()
                            if (value.isBlank()) return@IconButton
                            tempItems = tempItems + TempListItem(System.currentTimeMillis(), value)
                            newListItem = ""
                        }) {
                            Icon(Icons.Filled.Add, contentDescription = "Add item")
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Rows are redrawn from tempItems after each change, and the handlers act by
                    // position, so each index refers to the list as it was last drawn.
                    tempItems.forEachIndexed { index, item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Copies the list, flips the checked flag of the item at index through
                            // copy, and assigns the copy back, so the state receives a new value
                            // and the rows redraw.
                            Checkbox(
                                checked = item.checked,
                                onCheckedChange = {
                                    tempItems = tempItems.toMutableList().also { list ->
                                        list[index] = list[index].copy(checked = !list[index].checked)
                                    }
                                }
                            )
                            Text(
                                text = item.text,
                                modifier = Modifier.weight(1f)
                            )
                            // Removes by position from a copy, so every later item moves down one
                            // index.
                            IconButton(onClick = {
                                tempItems = tempItems.toMutableList().also { list -> list.removeAt(index) }
                            }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Remove")
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))
                    // Creates the list first and adds items only after it returns a positive id,
                    // in queued order; for example, items A, B and C are added as A, then B, then
                    // C. Only each item's text is passed on, and the result of each add is not
                    // checked.
                    Button(onClick = {
                        val listTitle = title.trim()
                        if (listTitle.isBlank()) {
                            Toast.makeText(context, "List title is required.", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val id = helper.createNoteList(
                            title = listTitle,
                            entityType = entityType,
                            entityKey = selectedEntity?.entityKey ?: ""
                        )
                        if (id > 0L) {
                            tempItems.forEach {
                                helper.addItemToNoteList(id, it.text)
                            }
                            // The message depends only on whether items were queued. No items
                            // gives "List created (empty).", and any count gives "List created
                            // with items.".
                            Toast.makeText(
                                context,
                                if (tempItems.isEmpty()) "List created (empty)." else "List created with items.",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Clears the whole form, including the queued items, but keeps
                            // noteKind and entityType. On failure nothing is cleared.
                            title = ""
                            newListItem = ""
                            tempItems = emptyList()
                            selectedEntity = null
                            entityQuery = ""
                            entityResults = emptyList()
                        } else {
                            Toast.makeText(context, "Could not create list.", Toast.LENGTH_SHORT).show()
                        }
                    }) {
                        Text("Create list")
                    }
                }
            }
        }

        // Trailing space so the last card does not sit flush against the bottom edge.
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Feed of saved notes and lists with a filter, a delete confirmation for each row, and a dialog
 * for editing a list's items. The rows are a snapshot from loadRows that is replaced only after a
 * successful delete, after the list dialog closes, and when this tab enters composition again.
 */
@Composable
private fun CreatedNotesTab(helper: DatabaseHelper) {
    val context = LocalContext.current
    // Any value other than "notes" or "lists" is treated as all by the filter below.
    var selectedFilter by remember { mutableStateOf("all") } // all/notes/lists
    // A non-null id opens the matching confirmation dialog, and setting it back to null closes it.
    // Notes and lists use separate ids so that each dialog calls its own delete.
    var deleteNoteId by remember { mutableStateOf<Long?>(null) }
    var deleteListId by remember { mutableStateOf<Long?>(null) }
    // The list shown in the detail dialog, or null when that dialog is closed.
    var openList by remember { mutableStateOf<AppNoteList?>(null) }


    // loadRows runs here only on first composition. Later reloads assign rows directly.
    var rows by remember { mutableStateOf(loadRows(helper)) }

    if (deleteNoteId != null) {
        // The elvis return reads the id at click time. After the delete, the id is cleared
        // whatever the outcome so the dialog closes, and rows reload only when the delete reports
        // success.
        AlertDialog(
            onDismissRequest = { deleteNoteId = null },
            title = { Text("Delete Note") },
            text = { Text("Delete this note?") },
            confirmButton = {
                TextButton(onClick = {
                    val id = deleteNoteId ?: return@TextButton
                    val ok = helper.deleteAppNote(id)
                    if (ok) {
                        Toast.makeText(context, "Note deleted.", Toast.LENGTH_SHORT).show()
                        rows = loadRows(helper)
                    } else {
                        Toast.makeText(context, "Could not delete note.", Toast.LENGTH_SHORT).show()
                    }
                    deleteNoteId = null
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleteNoteId = null }) { Text("Cancel") } }
        )
    }

    if (deleteListId != null) {
        // Same flow as the note dialog, but through deleteNoteList. What happens to the list's
        // items is up to the helper.
        AlertDialog(
            onDismissRequest = { deleteListId = null },
            title = { Text("Delete List") },
            text = { Text("Delete this list?") },
            confirmButton = {
                TextButton(onClick = {
                    val id = deleteListId ?: return@TextButton
                    val ok = helper.deleteNoteList(id)
                    if (ok) {
                        Toast.makeText(context, "List deleted.", Toast.LENGTH_SHORT).show()
                        rows = loadRows(helper)
                    } else {
                        Toast.makeText(context, "Could not delete list.", Toast.LENGTH_SHORT).show()
                    }
                    deleteListId = null
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleteListId = null }) { Text("Cancel") } }
        )
    }

    // Closing the dialog also reloads rows, so the completed count on the card matches the checks
    // made inside the dialog.
    if (openList != null) {
        // The !! is reached only after the null check above. It gives a non-null list to pass on.
        val list = openList!!
        NoteListDetailDialog(
            helper = helper,
            list = list,
            onDismiss = {
                openList = null
                rows = loadRows(helper)
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The three buttons act as a single-choice filter, and the selected one is marked by its
        // container color.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip("All", selectedFilter == "all") { selectedFilter = "all" }
            FilterChip("Notes", selectedFilter == "notes") { selectedFilter = "notes" }
            FilterChip("Lists", selectedFilter == "lists") { selectedFilter = "lists" }
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Filtering runs on every recomposition over the loaded rows, without touching the
        // database. "notes" keeps rows of type "note", and "lists" keeps rows of type "list".
        val filtered = rows.filter { row ->
            when (selectedFilter) {
                "notes" -> row.type == "note"
                "lists" -> row.type == "list"
                else -> true
            }
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(filtered) { row ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Only list cards open anything. The list is found by fetching every
                            // list and matching id; if no list has that id, firstOrNull gives null
                            // and no dialog opens.
                            if (row.type == "list") {
                                openList = helper.getAllNoteLists().firstOrNull { it.id == row.id }
                            }
                        },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The label comes from row.type, and the badge beside it names the
                            // kind of linked record.
                            Text(
                                text = if (row.type == "list") "List" else "Note",
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            EntityBadge(row.entityType)
                        }
                        Text(row.title, fontWeight = FontWeight.SemiBold)
                        Text(row.summary, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Spacer(modifier = Modifier.height(6.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The helper formats the timestamp each time the card is drawn.
                            Text(
                                text = "Updated: ${helper.formatDate(row.updatedAt)}",
                                style = MaterialTheme.typography.bodySmall
                            )

                            // The delete button routes by type, so the matching confirmation
                            // dialog and delete call are used for that row's id.
                            if (row.type == "list") {
                                Row {
                                    IconButton(onClick = { deleteListId = row.id }) {
                                        Icon(Icons.Filled.Delete, contentDescription = "Delete")
                                    }
                                }
                            } else {
                                IconButton(onClick = { deleteNoteId = row.id }) {
                                    Icon(Icons.Filled.Delete, contentDescription = "Delete")
                                }
                            }
                        }
                    }
                }
            }

            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Edits one saved list in place. Each add, check or remove is written to the database at once, and
 * then the items are read back, so the dialog shows the stored items rather than local edits.
 */
@Composable
private fun NoteListDetailDialog(
    helper: DatabaseHelper,
    list: AppNoteList,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Loaded when the dialog enters composition. The dialog leaves composition when closed, so
    // reopening it reads the items fresh.
    var items by remember { mutableStateOf(helper.getNoteListItems(list.id)) }
    var newItem by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        dismissButton = {},
        title = { Text(list.title) },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().heightIn(max = 500.dp)) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = newItem,
                            onValueChange = { newItem = it },
                            label = { Text("Add item") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        // Blank input shows a toast and keeps the field as typed. Otherwise the
                        // trimmed text is added, the field is cleared and the items are read
                        // again.
                        IconButton(onClick = {
                            if (newItem.trim().isBlank()) {
                                Toast.makeText(context, "Item cannot be empty.", Toast.LENGTH_SHORT).show()
                            } else {
                                helper.addItemToNoteList(list.id, newItem.trim())
                                newItem = ""
                                items = helper.getNoteListItems(list.id)
                            }
                        }) {
                            Icon(Icons.Filled.Add, contentDescription = "Add")
                        }
                    }
                }

                items(items) { item ->
                    Card(shape = RoundedCornerShape(12.dp)) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Passes the new checked value straight to the helper and then
                            // reloads, so the box shows the stored value after the reload.
                            Checkbox(
                                checked = item.checked,
                                onCheckedChange = {
                                    helper.setNoteListItemChecked(item.id, it)
                                    items = helper.getNoteListItems(list.id)
                                }
                            )
                            Text(item.text, modifier = Modifier.weight(1f))
                            // Deletes by the item's own id, not by its position, and then reloads.
                            IconButton(onClick = {
                                helper.deleteNoteListItem(item.id)
                                items = helper.getNoteListItems(list.id)
                            }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Remove item")
                            }
                        }
                    }
                }

                // The empty message appears below the add row, so items can still be added to an
                // empty list.
                if (items.isEmpty()) {
                    item {
                        EmptyState("No items in this list yet.")
                    }
                }
            }
        }
    )
}

/**
 * Radio option whose whole row can be tapped. The row and the button call the same onClick, so
 * either one selects the option.
 */
@Composable
internal fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(label)
    }
}

/**
 * Card with a bold heading and a 10dp gap before its content. The ColumnScope receiver lets
 * callers stack children and use column modifiers.
 */
@Composable
internal fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(10.dp))
            content()
        }
    }
}

/**
 * Button used as a toggle chip. Selection only changes the container color, and the click is
 * passed straight through.
 */
@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
        )
    ) { Text(label) }
}

/**
 * Any value other than the three linkable types, including "general" or an empty string, is shown
 * as "General".
 */
@Composable
private fun EntityBadge(entityType: String) {
    val text = when (entityType) {
        "client" -> "Client"
        "product" -> "Product"
        "quote" -> "Quote"
        else -> "General"
    }
    Box(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(20.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp)
    ) {
        Text(text, style = MaterialTheme.typography.bodySmall)
    }
}

// Notes and lists merged into one feed, newest first
internal fun loadRows(helper: DatabaseHelper): List<CreatedNoteRow> {
    // Passes null for both arguments of getAppNotes. A blank note title is shown as "(No title)",
    // and the note text becomes the summary.
    val notes = helper.getAppNotes(null, null).map {
        CreatedNoteRow(
            id = it.id,
            type = "note",
            title = it.title.ifBlank { "(No title)" },
            summary = it.note,
            entityType = it.entityType,
            entityKey = it.entityKey,
            updatedAt = it.updatedAt
        )
    }
    // Each list's items are read to build its progress line, one items query per list. For
    // example, 5 items with 2 checked give "2/5 completed", and a list with no items gives "0/0
    // completed".
    val lists = helper.getAllNoteLists().map {
        val items = helper.getNoteListItems(it.id)
        val done = items.count { item -> item.checked }
        // isDone comes from the list's own completed flag, not from the item count. List titles
        // are used as stored, with no blank fallback.
        CreatedNoteRow(
            id = it.id,
            type = "list",
            title = it.title,
            summary = "$done/${items.size} completed",
            entityType = it.entityType,
            entityKey = it.entityKey,
            updatedAt = it.updatedAt,
            isDone = it.completed
        )
    }
    // sortedByDescending is stable, so when a note and a list share the same updatedAt the note
    // stays first.
    return (notes + lists).sortedByDescending { it.updatedAt }
}

// Records of the chosen type whose text matches the query; "general" links to none.
internal fun searchEntity(helper: DatabaseHelper, entityType: String, entityQuery: String): List<EntityChoice> {
    // Only the three linkable types call the helper. Any other value returns an empty list without
    // a query.
    val rows = when (entityType) {
        "client" -> helper.searchClientsForNotes(entityQuery)
        "product" -> helper.searchProductsForNotes(entityQuery)
        "quote" -> helper.searchQuotesForNotes(entityQuery)
        else -> emptyList()
    }
    // Each result row is read as a map, and a missing "entity_key", "title" or "subtitle" becomes
    // an empty string instead of null.
    return rows.map {
        EntityChoice(it["entity_key"].orEmpty(), it["title"].orEmpty(), it["subtitle"].orEmpty())
    }
}
