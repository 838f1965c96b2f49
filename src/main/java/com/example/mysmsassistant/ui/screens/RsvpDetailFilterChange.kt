/*
 * Callback that stores the chosen response filter string, unchanged, into the shared filter state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class RsvpDetailFilterChange(
    private val responseFilter: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        responseFilter.value = value
    }

}
