/*
 * Callback that stores the received checked state in the shared snapshot map under its fixed
 * column key.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

class BirthDateToggle(
    private val birthDateColumns: SnapshotStateMap<String, Boolean>,
    private val col: String
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        birthDateColumns[col] = isChecked
    }
}
