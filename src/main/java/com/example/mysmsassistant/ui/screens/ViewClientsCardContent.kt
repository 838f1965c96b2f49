/*
 * Renders one contact status either as a read-only row with a colour dot, label and colour text,
 * or as an inline form for editing its label and colour, depending on the caller's isEditing flag.
 * The edit form reads and writes three caller-owned MutableState holders for id, label and colour.
 * The Edit button fills them from this status, and Cancel, a completed Save and a permitted Delete
 * reset them to null and empty strings. Save and Delete run in the given coroutine scope, write
 * through DatabaseHelper, and then reload the whole status list into allStatuses instead of
 * patching the list in memory.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * isEditing comes from the caller and is not derived here; selectedStatus and newClientStatusId
 * are written only by the delete path.
 */
@Composable
internal fun ViewClientsCardContent(
    status: ContactStatus,
    isEditing: Boolean,
    editingStatusId: MutableState<Long?>,
    editingStatusLabel: MutableState<String>,
    editingStatusColor: MutableState<String>,
    scope: CoroutineScope,
    dbHelper: DatabaseHelper,
    allStatuses: MutableState<List<ContactStatus>>,
    selectedStatus: MutableState<Long?>,
    newClientStatusId: MutableState<Long?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The fields write every keystroke straight into the shared state holders, so the typed
        // values persist across recompositions until they are saved or cleared.
        if (isEditing) {
            OutlinedTextField(
                value = editingStatusLabel.value,
                onValueChange = { editingStatusLabel.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Label") },
                singleLine = true
            )

            ColorPickerField(
                label = "Color",
                value = editingStatusColor.value,
                onValueChange = { editingStatusColor.value = it },
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel only resets the shared state; it makes no database call, so the stored
                // status stays as it was.
                TextButton(
                    onClick = {
                        editingStatusId.value = null
                        editingStatusLabel.value = ""
                        editingStatusColor.value = ""
                    }
                ) {
                    Text("Cancel")
                }
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = {
                        scope.launch {
                            // The label is trimmed before any check, and a blank result aborts
                            // silently with the form still open and nothing written.
                            val newLabel = editingStatusLabel.value.trim()
                            if (newLabel.isEmpty()) return@launch

                            // A match whose id differs from this status means the label is already
                            // taken, so the save is dropped. A match with the same id is this
                            // status itself, which lets the label be kept while only the colour
                            // changes. For example, editing "Lead" to "Lead " trims back to
                            // "Lead", finds this status, and proceeds.
                            val existing = dbHelper.getContactStatusByLabel(newLabel)
                            if (existing != null && existing.id != status.id) return@launch

                            // The row to update is identified by the old label rather than by id,
                            // so correctness depends on labels staying unique, which the check
                            // above enforces for renames made here. The colour is saved exactly as
                            // typed, without trimming or validation.
                            dbHelper.updateContactStatusLabelAndColor(
                                status.label,
                                newLabel,
                                editingStatusColor.value
                            )

                            // The list is reloaded from the database after the write, so the card
                            // shows the stored values, including the trimmed label.
                            allStatuses.value = dbHelper.getAllStatuses()
                            editingStatusId.value = null
                            editingStatusLabel.value = ""
                            editingStatusColor.value = ""
                        }
                    }
                ) {
                    Text("Save")
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Falls back to the theme colour when the stored colour can't be parsed
                    val dotColor = runCatching {
                        Color(android.graphics.Color.parseColor(status.color))
                    }.getOrElse {
                        MaterialTheme.colorScheme.primary
                    }

                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(dotColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            text = status.label,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = status.color,
                            color = MaterialTheme.colorScheme.outline,
                            fontSize = 12.sp
                        )
                    }

                }

                // Edit copies this status's current values into the shared state so that the form
                // opens pre-filled.
                IconButton(onClick = {
                    editingStatusId.value = status.id
                    editingStatusLabel.value = status.label
                    editingStatusColor.value = status.color
                }) {
                    Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit Status")
                }

                IconButton(onClick = {
                    scope.launch {
                        val statusesBefore = dbHelper.getAllStatuses()
                        // Deletion is refused when only one status exists or when this status is
                        // labelled "Unknown", because "Unknown" is the label assigned to affected
                        // contacts below. For example, with [Unknown, Lead], Lead can be deleted
                        // but Unknown cannot. A refused delete does nothing visible.
                        val allowDelete = statusesBefore.size > 1 && status.label != "Unknown"

                        if (allowDelete) {
                            val contacts = dbHelper.getAllContacts()
                            // Contacts are matched by label text, not by id. Each match is moved
                            // to "Unknown" and is passed its existing statusId unchanged.
                            val clientsWithDeletedStatus = contacts.filter { it.status == status.label }
                            if (clientsWithDeletedStatus.isNotEmpty()) {
                                clientsWithDeletedStatus.forEach { contact ->
                                    dbHelper.updateContactStatus(contact.phoneNumber, "Unknown", contact.statusId)
                                }
                            }

                            // The status is deleted only after its contacts have been reassigned,
                            // so no contact is left holding the removed label.
                            dbHelper.deleteStatus(status.id)
                            val updatedStatuses = dbHelper.getAllStatuses()
                            allStatuses.value = updatedStatuses

                            // Both selections move to the first remaining status's id, or to null
                            // if the reloaded list is empty.
                            selectedStatus.value = updatedStatuses.firstOrNull()?.id
                            newClientStatusId.value = updatedStatuses.firstOrNull()?.id

                            editingStatusId.value = null
                            editingStatusLabel.value = ""
                            editingStatusColor.value = ""
                        }
                    }
                }) {
                    Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete Status")
                }
            }
        }
    }
}
