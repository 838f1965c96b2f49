/*
 * Adds the typed type to the list when it is new, then clears the input field.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ManageTypesAddType(
    private val types: List<String>,
    private val onTypesChanged: (List<String>) -> Unit,
    private val newTypeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val t = newTypeState.value.trim()
        // Trimmed text is compared, so " Work " matches "Work"; blank or already listed input
        // changes nothing.
        if (t.isNotBlank() && !types.contains(t)) {
            onTypesChanged(types + t)
            // Clearing only on success leaves rejected text in the field.
            newTypeState.value = ""
        }
    }
}
