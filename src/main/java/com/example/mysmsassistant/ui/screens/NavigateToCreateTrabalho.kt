/*
 * Wraps navigation to the create_trabalho_screen route as a no-argument callback.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal class NavigateToCreateTrabalho(private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("create_trabalho_screen")
    }
}
