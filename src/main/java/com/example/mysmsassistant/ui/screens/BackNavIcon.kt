/*
 * Draws a back-arrow icon button that pops the current destination off the given NavController's
 * back stack when tapped. Being private, it is usable only inside this file.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

private class BackNavIcon(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        // The Boolean that popBackStack returns is ignored, so a tap with nothing left to pop does
        // nothing visible.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Regressar"
            )
        }
    }
}
