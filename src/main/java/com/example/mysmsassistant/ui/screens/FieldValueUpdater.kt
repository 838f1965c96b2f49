/*
 * Writes each edited text into the shared map of edits under this updater's fixed column key.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

class FieldValueUpdater(
    private val updatedValues: SnapshotStateMap<String, String>,
    private val column: String
) : (String) -> Unit {
    override fun invoke(it: String) {
        updatedValues[column] = it
    }
}
