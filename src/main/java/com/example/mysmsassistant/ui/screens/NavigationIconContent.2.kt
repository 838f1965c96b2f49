/*
 * Draws a back button with the shared back icon; pressing it pops the NavController back stack to
 * the previous destination.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class NavigationIconContent(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { navController.popBackStack() }) { ComposableSingletonsTrabalhosListScreenKt.backIcon() }
    }
}
