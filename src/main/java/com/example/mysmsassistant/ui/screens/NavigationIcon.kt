/*
 * Draws an icon button that pops the back stack through NavigateBack when clicked, with lambda_1
 * as its content.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class NavigationIcon(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = NavigateBack(navController),
            content = ComposableSingletons.CreateOrcamentoScreenKt.lambda_1
        )
    }
}
