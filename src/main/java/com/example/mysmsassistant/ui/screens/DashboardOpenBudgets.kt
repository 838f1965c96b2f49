/*
 * Builds a click callback that navigates to the orcamentos_screen route.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal fun dashboardOpenBudgets(navController: NavController): () -> Unit = {
    navController.navigate("orcamentos_screen")
}
