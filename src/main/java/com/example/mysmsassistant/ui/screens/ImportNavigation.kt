/*
 * Navigates to the import screen route when invoked, taking no arguments from the caller.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal class ImportNavigation(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("import_screen")
    }
}
