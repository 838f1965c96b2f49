package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

/**
 * Back action for settings, chosen by the license flag passed in at construction; the flag is
 * fixed per instance.
 */
internal class LicenseGateAction(
    private val hasLicense: Boolean,
    private val navController: NavController
) : Function0<Unit>{

    override operator fun invoke() {
        if (hasLicense) {
            // Лицензия есть — закрываем экран настроек, возвращаемся назад
            navController.popBackStack()
        } else {
            // Лицензии нет — переходим на экран лицензии
            navController.navigate("license_gate", SettingsScreenNavOptions as NavOptionsBuilder.() -> Unit)
        }
    }

}
