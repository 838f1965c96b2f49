package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// Back button shown only when there is a controller to pop the back stack.
@Composable
internal fun BackNavigationButton(
    navController: NavController?,
) {
    // With a null controller the button is left out, not disabled, so screens without navigation
    // keep no empty slot.
    if (navController != null) {
        // This pops one back stack entry and ignores the result, so a click on an empty stack does
        // nothing.
        IconButton(
            onClick  = { navController.popBackStack() },
            enabled  = true,
            content  = { Icon(Icons.Default.ArrowBack, contentDescription = null) }
        )
    }
}
