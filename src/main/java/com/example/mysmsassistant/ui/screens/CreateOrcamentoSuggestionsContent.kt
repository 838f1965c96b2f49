/*
 * Renders one clickable row for each suggested client map inside the caller's column. A click
 * copies the name, phone and email into states the caller owns, copies the name into the search
 * text and closes the list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.basededados.DatabaseHelper

// Lists the matching clients; picking one fills in the client fields and hides the list.
@Composable
internal fun ColumnScope.CreateOrcamentoSuggestionsContent(
    clienteSuggestions: List<Map<String, String>>,
    db: DatabaseHelper,
    clienteNome: MutableState<String>,
    clientePhone: MutableState<String>,
    clienteEmail: MutableState<String>,
    clienteSearch: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>
) {
    clienteSuggestions.forEach { c ->
        ListItem(
            headlineContent = { Text(text = c["name"] ?: "") },
            modifier = Modifier.clickable { 
                clienteNome.value = c["name"] ?: ""
                clientePhone.value = c["phone_number"] ?: ""
                // When the map has no email key, the email is looked up in the database by phone
                // number, or by an empty string if the phone is missing too.
                clienteEmail.value = c["email"] ?: db.getClientEmail(c["phone_number"] ?: "")
                // This reads clienteNome after the first assignment in this handler, so the search
                // box shows the picked name; moving it earlier would show the old name.
                clienteSearch.value = clienteNome.value
                showClienteSuggestions.value = false 
            },
            supportingContent = { Text(text = c["phone_number"] ?: "", fontSize = 12.sp) }
        )
        HorizontalDivider()
    }
}
