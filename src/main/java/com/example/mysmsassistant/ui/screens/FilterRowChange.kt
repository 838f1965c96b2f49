/*
 * Replaces the row at a fixed index and writes back a copied list, because editing the held list
 * in place would not notify the state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class FilterRowChange(
    private val filters: MutableState<List<RsvpFilterRow>>,
    private val index: Int
) : (RsvpFilterRow) -> Unit {
    override fun invoke(updated: RsvpFilterRow) {
        val list = filters.value.toMutableList()
        // An index past the current list's end throws.
        list[index] = updated
        filters.value = list
    }
}
