/*
 * Draws the dropdown's trailing arrow icon, whose state follows the shared catExpanded flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
private class CatExpandedTrailingIcon(
    private val catExpanded: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // Reads catExpanded.value during composition, so toggling the flag recomposes the icon.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = catExpanded.value)
    }
}
