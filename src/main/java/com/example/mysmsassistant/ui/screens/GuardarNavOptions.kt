package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavOptionsBuilder

/**
 * `navigate(...)` DSL builder — pops back stack até create_orcamento (inclusive).
 */
internal object GuardarNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Inclusive means the create_orcamento_screen entry itself is also removed, so back does
        // not return to it.
        navigate.popUpTo("create_orcamento_screen") { inclusive = true }
    }
}
