/*
 * A one-argument callback that writes each new text value straight into the shared search state,
 * replacing the previous query unchanged.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// ── Busca ─────────────────────────────────────────────────────────────────
internal class SearchTextChangeHandler(
    private val search: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        search.value = it
    }
}
