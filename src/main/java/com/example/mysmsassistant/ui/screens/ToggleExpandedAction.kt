/*
 * Flips a shared Boolean state on each invocation, toggling an expanded flag.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleExpandedAction(
    private val expandedItems: MutableState<Boolean>
) {
    operator fun invoke() {
        expandedItems.value = !expandedItems.value
    }
}
