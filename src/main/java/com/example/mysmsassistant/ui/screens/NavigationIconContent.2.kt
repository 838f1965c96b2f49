package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.navigation.NavController

/**
 * Top-bar navigation icon for the list screen; tapping it pops one entry off the back stack
 * instead of navigating to a fixed route.
 */
private class NavigationIconContent(private val navController: NavController) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        IconButton(onClick = { navController.popBackStack() }) { `ComposableSingletons$TrabalhosListScreenKt`.INSTANCE.`getLambda_2$app_release`().invoke(composer, 0) }
    }
}
