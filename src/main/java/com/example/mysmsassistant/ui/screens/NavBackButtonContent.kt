/*
 * Draws a back arrow that, when tapped, asks the shared NavController to return to the previous
 * destination.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Back-arrow icon button that pops one entry off the navigation back stack.
 */
internal class NavBackButtonContent(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false when nothing can be popped. That result is ignored, so
        // tapping on the start destination has no effect.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                contentDescription = "Voltar",
            )
        }
    }
}
