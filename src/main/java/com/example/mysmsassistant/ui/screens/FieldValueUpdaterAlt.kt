/*
 * Stores each new text under a fixed column key in a shared observable map of edits.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

class FieldValueUpdaterAlt(
    private val updatedValues: SnapshotStateMap<String, String>,
    private val column: String
) : (String) -> Unit {
    override fun invoke(it: String) {
        updatedValues[column] = it
    }
}
