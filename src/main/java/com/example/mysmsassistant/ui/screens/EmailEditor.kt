/*
 * Shows a client's email with an edit button, and while editing swaps it for a single-line field
 * with save and cancel buttons. The caller owns all three states: clientEmailDelegate is the
 * stored email on display, emailInputDelegate is the draft being typed, and editingEmailDelegate
 * picks which of the two views is composed. scope, db and phone are not used here; they are only
 * handed on to the save action.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope

// Email do cliente, editável na própria ficha: guardar com SaveEmailAction, cancelar com CancelEmailEdit.
@Composable
internal fun EmailEditor(
    emailInputDelegate: MutableState<String>,
    editingEmailDelegate: MutableState<Boolean>,
    clientEmailDelegate: MutableState<String>,
    scope: CoroutineScope,
    db: DatabaseHelper,
    phone: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.email), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        if (editingEmailDelegate.value) {
            // Typing only changes the draft; clientEmailDelegate is not touched anywhere in this
            // composable.
            OutlinedTextField(
                value = emailInputDelegate.value,
                onValueChange = { emailInputDelegate.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The save action is built again on each recomposition. It receives the state
                // holders themselves rather than their current values.
                TextButton(onClick = SaveEmailAction(scope, db, phone, emailInputDelegate, clientEmailDelegate, editingEmailDelegate)) {
                    Text(stringResource(R.string.save))
                }
                // Cancel is given only the editing flag, so it cannot reach the draft. The edit
                // button resets the draft from the saved email before the next edit anyway.
                TextButton(onClick = CancelEmailEdit(editingEmailDelegate)) { Text(stringResource(R.string.cancel)) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the email all the width the edit icon does not need, which
                // keeps the icon at the right edge.
                Text(
                    clientEmailDelegate.value,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                // The field starts from the saved email, so cancelling discards only what was typed.
                IconButton(onClick = {
                    emailInputDelegate.value = clientEmailDelegate.value
                    editingEmailDelegate.value = true
                }) {
                    Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit))
                }
            }
        }
    }
}
