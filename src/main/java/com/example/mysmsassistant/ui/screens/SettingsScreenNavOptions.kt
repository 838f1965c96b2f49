package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

/**
 * Параметры навигации: экран настроек удаляется из back stack вместе с самим собой.
 */
internal object SettingsScreenNavOptions : Function1<NavOptionsBuilder, Unit>{
    override operator fun invoke(builder: NavOptionsBuilder) {
        // Pops everything up to and including the settings route, so Back from the next screen
        // cannot return to settings.
        builder.popUpTo("settings_screen", PopUpToInclusive as PopUpToBuilder.() -> Unit)
    }
}
