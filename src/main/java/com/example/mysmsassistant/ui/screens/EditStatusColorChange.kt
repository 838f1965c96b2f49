/*
 * Callback for the color field while editing; it writes each value unchanged, and blank values are
 * defaulted only on save.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EditStatusColorChange(
    private val editingStatusColor: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        writeEditingStatusColor(editingStatusColor, it)
    }
}
