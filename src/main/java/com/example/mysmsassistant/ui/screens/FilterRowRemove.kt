/*
 * Removes the row at a fixed index from the shared filter list, writing back a copied list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class FilterRowRemove(
    private val filters: MutableState<List<RsvpFilterRow>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // With only one row left the call does nothing, so the list never becomes empty.
        if (filters.value.size > 1) {
            val list = filters.value.toMutableList()
            list.removeAt(index)
            filters.value = list
        }
    }
}
