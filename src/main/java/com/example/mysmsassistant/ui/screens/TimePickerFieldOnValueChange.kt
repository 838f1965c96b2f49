package com.example.mysmsassistant.ui.screens

// Default no-op value-change callback
internal object TimePickerFieldOnValueChange : (String) -> Unit {
    /**
     * Ignores every input, empty strings included.
     */
    override fun invoke(it: String) {
    }
}
