/*
 * Supplies a navigation icon: a button with an arrow that pops the navigation back stack when
 * tapped.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal fun navigationIconContent(
    navController: NavController,
): @Composable () -> Unit = {
    IconButton(onClick = { navController.popBackStack() }) { Text("←") }
}
