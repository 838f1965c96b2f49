/*
 * Renders an exposed dropdown for picking a new client's status: a read-only field shows the
 * chosen status, and the menu's visibility follows a shared flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Label
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.example.mysmsassistant.models.ContactStatus

@OptIn(ExperimentalMaterial3Api::class)
private class StatusDropdownContent(
    private val newClientStatusId: MutableState<Long?>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val showAddStatusMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) = with(scope) {
        // A null id or one absent from the list finds nothing, so the field shows the fallback
        // text.
        val currentStatus = readAllStatuses(allStatuses).find { it.id == readNewClientStatusId(newClientStatusId) }
        // Edits are ignored, so the value changes only through menu choices.
        OutlinedTextField(
            value = currentStatus?.label ?: "No state",
            onValueChange = { },
            readOnly = true,
            modifier = Modifier.fillMaxWidth().menuAnchor(),
            label = { Text("State") },
            trailingIcon = { Icon(Icons.Default.Label, null) }
        )
        // The dismiss handler is remembered per state holder, so recompositions reuse one
        // instance.
        ExposedDropdownMenu(expanded = readShowAddStatusMenu(showAddStatusMenu), onDismissRequest = remember(showAddStatusMenu) { AddStatusMenuDismiss(showAddStatusMenu) }) {
            StatusMenuItems(newClientStatusId, showAddStatusMenu, allStatuses)
        }
    }
}
