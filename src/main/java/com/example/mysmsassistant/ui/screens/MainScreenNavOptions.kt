/*
 * Navigation options that pop the back stack up to and including settings_screen.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavOptionsBuilder

internal val mainScreenNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo("settings_screen", popUpToInclusive)
}
