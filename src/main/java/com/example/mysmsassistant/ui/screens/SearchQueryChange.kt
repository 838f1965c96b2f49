/*
 * Value-change handler that writes each new search text directly into the shared query state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChange(
    private val searchQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
