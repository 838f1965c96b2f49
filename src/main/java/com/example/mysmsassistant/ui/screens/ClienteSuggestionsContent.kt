/*
 * Renders client suggestions as rows, each split into a headline composable and a supporting
 * composable. Tapping a row calls SelectClienteSuggestion with that option map and the states the
 * caller passes in.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Needs a ColumnScope receiver, so rows stack inside the caller's Column; an empty list emits
 * nothing at all.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun ColumnScope.ClienteSuggestionsContent(
    clienteSuggestions: List<Map<String, String>>,
    clienteNome: MutableState<String>,
    clientePhone: MutableState<String>,
    clienteEmail: MutableState<String>,
    clienteSearch: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>
) {
    clienteSuggestions.forEach { clienteOption ->
        ListItem(
            modifier = Modifier.clickable { SelectClienteSuggestion(clienteOption, clienteNome, clientePhone, clienteEmail, clienteSearch, showClienteSuggestions) },
            headlineContent = {
                ClienteSuggestionHeadline(clienteOption)
            },
            supportingContent = {
                ClienteSuggestionSupporting(clienteOption)
            }
        )
        // One divider per row, after the last row too.
        HorizontalDivider()
    }
}

// Name and code of a suggestion, as the client section's own list shows them.
@Composable
private fun ClienteSuggestionHeadline(clienteOption: Map<String, String>) {
    Text(clienteOption["name"] ?: "", fontWeight = FontWeight.Medium)
    // A missing "codigo" still prints the label, giving "Código: " with nothing after it.
    Text("Código: ${clienteOption["codigo"] ?: ""}")
}

/**
 * Contact line: "phone_number" wins, then "telefone", else "Sem contato"; for example a map
 * holding only "telefone" shows that value.
 */
@Composable
private fun ClienteSuggestionSupporting(clienteOption: Map<String, String>) {
    Text(clienteOption["phone_number"] ?: clienteOption["telefone"] ?: "Sem contato", color = MaterialTheme.colorScheme.onSurfaceVariant)
}
