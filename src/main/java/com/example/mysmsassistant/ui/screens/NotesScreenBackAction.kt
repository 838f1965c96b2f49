/*
 * Back action for the notes screen that pops the current destination off the navigation back
 * stack.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavHostController

private class NotesScreenBackAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
