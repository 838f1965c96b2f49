/*
 * Appends a new filter row by assigning a fresh list to the shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class FilterRowAdd(
    private val filters: MutableState<List<RsvpFilterRow>>
) : () -> Unit {
    override fun invoke() {
        // Adding the size to the clock gives two rows added within one millisecond different ids.
        filters.value = filters.value + RsvpFilterRow(
            id = System.currentTimeMillis() + filters.value.size
        )
    }
}
