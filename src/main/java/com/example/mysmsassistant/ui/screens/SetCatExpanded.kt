/*
 * Callback that writes the requested expanded flag into the shared catExpanded state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SetCatExpanded(
    private val catExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        catExpanded.value = expanded
    }
}
