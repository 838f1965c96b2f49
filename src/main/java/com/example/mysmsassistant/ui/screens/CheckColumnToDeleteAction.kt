/*
 * Sets one column's place in the shared deletion selection from a checkbox's new state. Adding a
 * name already present, or removing one that is absent, leaves the set as it was.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CheckColumnToDeleteAction(
    private val col: String,
    private val selectedColumnsToDel: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedColumnsToDel.value = if (checked) selectedColumnsToDel.value + col else selectedColumnsToDel.value - col
    }
}
