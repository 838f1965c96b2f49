/*
 * Shows a back-arrow button whose click runs LicenseGateAction: with a license it pops the back
 * stack, otherwise it navigates to license_gate and removes settings_screen from the back stack.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun SettingsNavIcon(
    hasLicense: Boolean,
    navController: NavController
) {
    // A new action is built on each recomposition, so it uses the current hasLicense.
    IconButton(
        onClick = LicenseGateAction(hasLicense, navController)
    ) {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = null
        )
    }
}
