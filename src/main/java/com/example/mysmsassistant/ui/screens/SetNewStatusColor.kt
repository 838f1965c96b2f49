/*
 * A callback that stores the picked colour string in the new-status colour state, with no check or
 * change.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewStatusColor(
    private val newStatusColor: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(color: String) {
        newStatusColor.value = color
    }
}
