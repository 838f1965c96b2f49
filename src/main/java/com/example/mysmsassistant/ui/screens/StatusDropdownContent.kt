/*
 * Draws the status picker inside an exposed dropdown box. A read-only field shows the selected
 * status's label, and the menu lists entries from StatusMenuItems. Open state, the status list and
 * the selection are shared MutableState values, so writes to them from elsewhere redraw this
 * field.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.example.mysmsassistant.models.ContactStatus
import com.example.mysmsassistant.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.StatusDropdownContent(
    showStatusMenu: MutableState<Boolean>,
    statuses: MutableState<List<ContactStatus>>,
    selectedStatusId: MutableState<Long?>
) {
    // A null id and an id missing from the list both show the no-state text. With ids 1 and 2 and
    // a selection of 3, the fallback appears.
    val currentLabel =
        statuses.value.firstOrNull { it.id == selectedStatusId.value }?.label ?: stringResource(R.string.ec_no_state_option)

    OutlinedTextField(
        value = currentLabel,
        onValueChange = {},
        readOnly = true,
        label = { Text(stringResource(R.string.ec_state_hidden_label)) },
        trailingIcon = {
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        },
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor()
    )

    // Dismissing only closes the menu and leaves the selection unchanged.
    ExposedDropdownMenu(
        expanded = showStatusMenu.value,
        onDismissRequest = { showStatusMenu.value = false }
    ) {
        StatusMenuItems(selectedStatusId, showStatusMenu, statuses)
    }
}
