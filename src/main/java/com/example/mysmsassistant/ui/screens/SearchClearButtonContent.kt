/*
 * A composable clear button tied to a shared search query state, which it reads to decide
 * visibility and empties when tapped.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchClearButtonContent(
    private val searchQuery: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The clear button is shown only while there is something to clear.
        if (searchQuery.value.isNotBlank()) {
            // A query made only of spaces hides the button but stays in the state, because nothing
            // here clears it.
            IconButton(onClick = { searchQuery.value = "" }) {
                Icon(Icons.Default.Close, contentDescription = "Limpar")
            }
        }
    }
}
