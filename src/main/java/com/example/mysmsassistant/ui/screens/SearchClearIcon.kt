/*
 * Shows a clear button only while the search query contains non-whitespace text. Pressing it sets
 * the query to an empty string, which fails the isNotBlank check.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchClearIcon(private val searchQueryState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        if (TrabalhosListState.getSearchQuery(searchQueryState).isNotBlank()) {
            IconButton(onClick = { TrabalhosListState.setSearchQuery(this.searchQueryState, ""); }) { ComposableSingletonsTrabalhosListScreenKt.clearIcon() }
        }
    }
}
