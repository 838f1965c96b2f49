package com.example.mysmsassistant.ui.screens

// Value-change handler that discards the input.
private object IgnoreStringSelection : (String) -> Unit {
    /**
     * Intentionally empty: the field is read-only and changes only by menu selection.
     */
    override fun invoke(value: String) {
    }
}
