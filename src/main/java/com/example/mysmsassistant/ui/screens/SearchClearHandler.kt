/*
 * A no-argument callback that empties the shared search query state when it is invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchClearHandler(
    private val search: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        search.value = ""
    }
}
