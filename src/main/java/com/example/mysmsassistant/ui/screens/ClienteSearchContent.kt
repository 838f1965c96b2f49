/*
 * Draws the client search field, a card of suggestions under it when there are any, and a phone
 * field, all bound to MutableState objects the caller owns. Each edit to the search field writes
 * clienteSearch and sets showClienteSuggestions to true whenever the new text differs from
 * clienteNome; text equal to clienteNome leaves the flag as it was. Tapping a suggestion passes
 * that option map and the states to SelectClienteSuggestion. A non-blank erroCliente both marks
 * the search field as in error and shows below it as supporting text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means this must be called inside a Column, where the search field, the
 * card, the spacer and the phone field stack vertically in that order.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun ColumnScope.ClienteSearchContent(
    clienteSearch: MutableState<String>,
    clienteNome: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>,
    clienteSuggestions: List<Map<String, String>>,
    clientePhone: MutableState<String>,
    erroCliente: MutableState<String>,
    clienteEmail: MutableState<String>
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
        // Both conditions are needed: with the flag on but an empty list nothing is drawn, so
        // typing "An" while clienteNome is "Ana Silva" sets the flag yet shows no card while
        // clienteSuggestions is empty.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // Missing "name" or "codigo" keys render as empty text rather than failing. The
            // contact line prefers "phone_number", falls back to "telefone", then to "Sem contato".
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
                // A divider follows every row, including the last one.
                HorizontalDivider()
            }
        }
    }

    // Fixed 8dp gap between the search area and the phone field.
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
