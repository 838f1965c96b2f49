package com.example.mysmsassistant.ui.screens

/**
 * Objeto para ignorar mudanças de data
 */
object DateInputFieldIgnoreChange : (String) -> Unit {
    /**
     * Accepts any date text and does nothing, so the field stays read-only to typing.
     */
    override fun invoke(it: String) {}
}
