package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores each edit of the confirmation field unchanged.
 */
internal class ViewClientsScreenTextAction24(
    private val confirmText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        confirmText.value = it
    }
}
