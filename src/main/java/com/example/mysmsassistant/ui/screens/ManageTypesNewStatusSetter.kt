/*
 * Text-field callback that copies each edit of the new-status input into its Compose state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ManageTypesNewStatusSetter(private val newStatusState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        newStatusState.value = it
    }
}
