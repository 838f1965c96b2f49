/*
 * Text-field change handler that stores each edit of the new column name in shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class NewColumnNameChangeHandler(private val newColumnName: MutableState<String>) : (String) -> Unit {
    override fun invoke(name: String) { writeNewColumnName(newColumnName, name) }
}
