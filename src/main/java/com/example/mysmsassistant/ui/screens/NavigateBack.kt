/*
 * A no-argument callback that pops navController's back stack.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

class NavigateBack(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
