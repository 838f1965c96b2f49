/*
 * Invoking it sets the shared search text state to an empty string.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(private val search: MutableState<String>) : () -> Unit {
    override fun invoke() {
        search.value = ""
    }
}
