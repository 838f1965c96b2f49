package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/** Limpa o texto da pesquisa. */
internal class ClearSearchAction(val search: MutableState<String>) : Function0<Unit> {
    /**
     * Resets to the empty string because this state does not accept null.
     */
    override fun invoke() {
        search.value = ""
    }
}
