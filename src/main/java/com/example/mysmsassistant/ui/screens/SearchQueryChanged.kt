/*
 * Callback that receives the new search text and stores it unchanged in searchQueryState through
 * TrabalhosListState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChanged(private val searchQueryState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(query: String) {
        TrabalhosListState.setSearchQuery(this.searchQueryState, query)
    }
}
