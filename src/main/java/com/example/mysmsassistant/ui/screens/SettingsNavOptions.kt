/*
 * Navigation options that pop the back stack up to and including settings_screen.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavOptionsBuilder

internal object SettingsNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(it: NavOptionsBuilder) {
        it.popUpTo("settings_screen") { inclusive = true }
    }
}
