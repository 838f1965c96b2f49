/*
 * Copies each edit of the confirmation text field into shared state, where the clear-database
 * dialog reads it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmTextChangeAction(
    private val confirmText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        confirmText.value = it
    }
}
