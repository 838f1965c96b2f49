/*
 * Text-field callback that copies each edit of the new-type input into its Compose state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ManageTypesNewTypeSetter(private val newTypeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        newTypeState.value = it
    }
}
