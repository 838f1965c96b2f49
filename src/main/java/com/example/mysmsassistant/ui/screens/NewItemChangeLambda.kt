/*
 * Copies each edit of the new-item text field into the shared text state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class NewItemChangeLambda(
    private val newItemState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        newItemState.value = value
    }
}
