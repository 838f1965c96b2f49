/*
 * Callback for the label field while editing; it writes text unchanged, and trimming and blank
 * checks happen only on save.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EditStatusLabelChange(
    private val editingStatusLabel: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeEditingStatusLabel(editingStatusLabel, it)
    }
}
