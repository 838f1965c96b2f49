/*
 * Trailing clear button for the search field. It is composed only while the shared query has
 * non-whitespace text, and tapping it empties the query, which removes the button on the next
 * recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchClearButton(
    private val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        if (searchQuery.value.isNotBlank()) {
            IconButton(onClick = { searchQuery.value = "" }) {
                Icon(Icons.Default.Clear, contentDescription = "Limpar")
            }
        }
    }
}
