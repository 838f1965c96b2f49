/*
 * Selection callback that writes one fixed type string to both the selected-type state and the
 * column's entry in the shared type map, keeping the two in step.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

class SelectTypeAction(
    private val type: String,
    private val columnTypes: SnapshotStateMap<String, String>,
    private val col: String,
    private var selectedTypeDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedTypeDelegate.value = type
        columnTypes[col] = type
    }
}
