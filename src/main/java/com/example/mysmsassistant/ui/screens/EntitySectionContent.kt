/*
 * Renders an entity picker with four types (general, client, quote, product) and keeps all of its
 * state in MutableState holders owned by the caller, so every change is visible outside. Switching
 * type resets the selection, query and results. For any type except general, typing or pressing
 * Search calls searchEntity with the current type and query. Clicking a result card stores that
 * choice as the selected entity. Show all only sets the showAllDialog flag for the caller to act
 * on.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.basededados.DatabaseHelper

@Composable
internal fun ColumnScope.EntitySectionContent(
    entityType: MutableState<String>,
    selectedEntity: MutableState<EntityChoice?>,
    entityQuery: MutableState<String>,
    entityResults: MutableState<List<EntityChoice>>,
    db: DatabaseHelper,
    showAllDialog: MutableState<Boolean>,
) {
    // Each type switch clears the selection, query and results together, so a choice picked under
    // one type never stays selected after the type changes.
    ChoiceRow("General", entityType.value == "general") { entityType.value = "general"; selectedEntity.value = null; entityQuery.value = ""; entityResults.value = emptyList() }
    ChoiceRow("Client", entityType.value == "client") { entityType.value = "client"; selectedEntity.value = null; entityQuery.value = ""; entityResults.value = emptyList() }
    ChoiceRow("Quote", entityType.value == "quote") { entityType.value = "quote"; selectedEntity.value = null; entityQuery.value = ""; entityResults.value = emptyList() }
    ChoiceRow("Product", entityType.value == "product") { entityType.value = "product"; selectedEntity.value = null; entityQuery.value = ""; entityResults.value = emptyList() }

    // The search field, buttons, selection card and results exist only for a specific type; under
    // general nothing below is shown.
    if (entityType.value != "general") {
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = entityQuery.value,
            onValueChange = {
                entityQuery.value = it
                if (it.trim().length < 2) {
                    // Queries shorter than two trimmed characters skip the lookup and empty the
                    // results; for example, " a" trims to "a" (length 1), so the list is cleared.
                    entityResults.value = emptyList()
                } else {
                    // The untrimmed text is passed to searchEntity, and only the length check uses
                    // the trimmed form. The lookup runs synchronously on every qualifying
                    // keystroke.
                    entityResults.value = searchEntity(db, entityType.value, it)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = {
                Text(
                    when (entityType.value) {
                        "client" -> "Search client (name/phone/email/code)"
                        "quote" -> "Search quote (id/quote no)"
                        "product" -> "Search product (name/sku/barcode)"
                        else -> "Search"
                    }
                )
            },
            trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
        )

        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Manual search is enabled for any non-blank query, even one character long, but the
            // results list further down stays hidden until the trimmed query reaches two
            // characters.
            OutlinedButton(
                onClick = {
                    entityResults.value = searchEntity(db, entityType.value, entityQuery.value)
                },
                enabled = entityQuery.value.trim().isNotBlank(),
                modifier = Modifier.weight(1f)
            ) { Text("Search") }

            OutlinedButton(
                onClick = { showAllDialog.value = true },
                modifier = Modifier.weight(1f)
            ) { Text("Show all") }
        }

        // Shows whichever choice was last clicked, even after it has dropped out of the current
        // results.
        selectedEntity.value?.let { sel ->
            Spacer(Modifier.height(10.dp))
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            ) {
                Column(Modifier.padding(10.dp)) {
                    Text("Selected", fontWeight = FontWeight.SemiBold)
                    // Prints the key in brackets before the title; the subtitle line is left out
                    // when it is blank.
                    Text("[${sel.entityKey}] ${sel.title}", fontSize = 12.sp)
                    if (sel.subtitle.isNotBlank()) Text(sel.subtitle, fontSize = 11.sp)
                }
            }
        }

        // Results render only when the trimmed query has at least two characters and the list is
        // non-empty; an empty result set shows nothing, not even a message.
        if (entityQuery.value.trim().length >= 2 && entityResults.value.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text("Results", fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // Clicking a card copies that EntityChoice into selectedEntity and leaves the query
            // and results untouched, so the list stays visible after a pick.
            entityResults.value.forEach { c ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedEntity.value = c },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Column(Modifier.padding(10.dp)) {
                        Text("[${c.entityKey}] ${c.title}", fontWeight = FontWeight.SemiBold)
                        if (c.subtitle.isNotBlank()) Text(c.subtitle, fontSize = 12.sp)
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}
