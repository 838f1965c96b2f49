/*
 * Composable trailing-icon lambda for the category dropdown that draws the Material 3 arrow for
 * the current expanded state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
class IconeCategoriaDropdown(
    private val catExpanded: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading catExpanded during composition makes the icon recompose and flip when the flag
        // changes.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = catExpanded.value)
    }
}
