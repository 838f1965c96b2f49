/*
 * Composable back button for a top bar; the class is called like a function to emit it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class NavigationIcon(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        // A click pops the back stack; the arrow icon has a null content description.
        IconButton(
            onClick = { navController.popBackStack() },
            content = { Icon(Icons.Default.ArrowBack, null) }
        )
    }
}
