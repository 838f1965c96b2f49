/*
 * Draws the client block of a lazy list: a search field, a card of suggestions and a phone field,
 * placed inside a TvSectionCard titled by the co_client_section string resource with a person
 * icon. All values live in caller-owned MutableState objects, so edits here are seen by whatever
 * else reads those states. Editing the search text sets showClienteSuggestions to true when it
 * differs from clienteNome, and the card appears only while that flag is on and the list has
 * entries. A non-blank erroCliente switches the search field to its error look and prints the
 * message beneath it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/**
 * The LazyItemScope receiver limits calls to item content of a lazy list such as a LazyColumn.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun LazyItemScope.ClienteSectionContent(
    clienteSearch: MutableState<String>,
    clienteNome: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>,
    clienteSuggestions: List<Map<String, String>>,
    clientePhone: MutableState<String>,
    erroCliente: MutableState<String>,
    clienteEmail: MutableState<String>
) {
    // The fields below are passed as the content lambda of TvSectionCard, so how they are laid out
    // is up to that composable.
    TvSectionCard(
        title = stringResource(R.string.co_client_section),
        icon = Icons.Default.Person
    ) {
        // CÓDIGO/PESQUISA CLIENTE
        OutlinedTextField(
            value = clienteSearch.value,
            onValueChange = {
                clienteSearch.value = it
                if (it != clienteNome.value) showClienteSuggestions.value = true
            },
            label = { Text("Cliente") },
            modifier = Modifier.fillMaxWidth(),
            isError = erroCliente.value.isNotBlank(),
            supportingText = { if (erroCliente.value.isNotBlank()) Text(erroCliente.value) },
            singleLine = true,
            trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
        )

        // Sugestões
        if (showClienteSuggestions.value && clienteSuggestions.isNotEmpty()) {
            // The card stays hidden while the list is empty even if the flag is true; the search
            // field itself only ever sets the flag to true, never back to false.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // Each row shows name and code, or empty text when a key is absent. The contact
                // falls back from "phone_number" to "telefone" to "Sem contato". Tapping a row
                // delegates selection to SelectClienteSuggestion.
                clienteSuggestions.forEach { clienteOption ->
                    ListItem(
                        modifier = Modifier.clickable { SelectClienteSuggestion(clienteOption, clienteNome, clientePhone, clienteEmail, clienteSearch, showClienteSuggestions) },
                        headlineContent = {
                            val gn = clienteOption["name"] ?: ""
                            val gc = clienteOption["codigo"] ?: ""
                            Text(gn, fontWeight = FontWeight.Medium)
                            Text("Código: $gc", fontSize = androidx.compose.ui.unit.TextUnit.Unspecified)
                        },
                        supportingContent = {
                            val gt = clienteOption["phone_number"] ?: clienteOption["telefone"] ?: "Sem contato"
                            Text(gt, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    )
                    // Divider drawn after each row, the last row included.
                    HorizontalDivider()
                }
            }
        }

        // The 8dp gap keeps the phone field apart from the card or, when the card is hidden, from
        // the search field.
        Spacer(modifier = Modifier.height(8.dp))

        // TELEFONE
        OutlinedTextField(
            value = clientePhone.value,
            onValueChange = { clientePhone.value = it },
            label = { Text("Telefone") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
    }
}
