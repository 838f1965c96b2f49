/*
 * Flips one column's place in the shared deletion selection on each call: a selected name is
 * removed, and an unselected one is added.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleColumnToDeleteAction(
    private val col: String,
    private val selectedColumnsToDel: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedColumnsToDel.value = if (col in selectedColumnsToDel.value) {
            selectedColumnsToDel.value - col
        } else {
            selectedColumnsToDel.value + col
        }
    }
}
