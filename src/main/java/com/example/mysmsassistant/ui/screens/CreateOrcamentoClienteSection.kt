/*
 * Renders a client section inside a lazy list item, made of a search field, an optional suggestion
 * card, and phone and email fields, all bound to MutableState objects the caller owns. Typing
 * updates the search text and the client name together and switches suggestion visibility. The
 * suggestion list arrives precomputed as a parameter and is passed, with the database helper and
 * the same states, to CreateOrcamentoSuggestionsContent. The error message is only read here, so
 * setting and clearing it is left to the caller.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper

@Composable
internal fun LazyItemScope.CreateOrcamentoClienteSection(
    clienteSearch: MutableState<String>,
    clienteNome: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>,
    clienteSuggestions: List<Map<String, String>>,
    erroCliente: MutableState<String>,
    db: DatabaseHelper,
    clientePhone: MutableState<String>,
    clienteEmail: MutableState<String>,
) {
    OrcSectionCard(stringResource(R.string.co_client_section), Icons.Default.Person) {

        // Each keystroke writes the text to both clienteSearch and clienteNome, so free text that
        // never matches a suggestion still becomes the client name. Suggestions are flagged
        // visible only for non-blank input, so clearing the field or typing only spaces hides
        // them.
        OutlinedTextField(
            value         = clienteSearch.value,
            onValueChange = {
                clienteSearch.value = it
                clienteNome.value = it
                showClienteSuggestions.value = it.isNotBlank()
            },
            modifier      = Modifier.fillMaxWidth(),
            label         = { Text(stringResource(R.string.co_client_search)) },
            trailingIcon  = { Icon(Icons.Default.Search, contentDescription = null) },
            isError       = erroCliente.value.isNotBlank(),
            supportingText = {
                if (erroCliente.value.isNotBlank()) Text(erroCliente.value)
            },
            singleLine    = true,
        )

        // Both conditions are needed, because the flag alone could open an empty card and a
        // non-empty list stays hidden once the field is blanked; for example, "Ana" with zero
        // matches shows no card.
        if (showClienteSuggestions.value && clienteSuggestions.isNotEmpty()) {
            Card(
                modifier  = Modifier.fillMaxWidth(),
                shape     = RoundedCornerShape(8.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            ) {
                CreateOrcamentoSuggestionsContent(
                    clienteSuggestions, db, clienteNome, clientePhone,
                    clienteEmail, clienteSearch, showClienteSuggestions,
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both fields use weight 1f, so each takes half of the Row's width.
            OutlinedTextField(
                value         = clientePhone.value,
                onValueChange = { clientePhone.value = it },
                modifier      = Modifier.weight(1f),
                label         = { Text(stringResource(R.string.co_client_phone)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine    = true,
            )
            OutlinedTextField(
                value         = clienteEmail.value,
                onValueChange = { clienteEmail.value = it },
                modifier      = Modifier.weight(1f),
                label         = { Text(stringResource(R.string.co_client_email)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine    = true,
            )
        }
    }
}
