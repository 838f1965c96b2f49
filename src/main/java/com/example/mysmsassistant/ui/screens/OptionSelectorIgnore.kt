package com.example.mysmsassistant.ui.screens

// Callback that ignores the given option
internal object OptionSelectorIgnore : (String) -> Unit {
    /**
     * Accepts any option string and discards it.
     */
    override fun invoke(it: String) {
        // no-op
    }
}
