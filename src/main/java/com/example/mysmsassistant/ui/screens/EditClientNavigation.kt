/*
 * Navigates to the client edit screen, passing the row's id value as the route's path segment.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal class EditClientNavigation(
    private val navController: NavController,
    private val row: Map<String, String>
) : () -> Unit {
    override fun invoke() {
        navController.navigate("edit_client_screen/${row["id"]}")
    }
}
