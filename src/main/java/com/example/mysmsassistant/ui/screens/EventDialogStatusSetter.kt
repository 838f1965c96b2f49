/*
 * Callback that stores the chosen status string in a Compose state, replacing the previous value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EventDialogStatusSetter(private val statusState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        statusState.value = it
    }
}
