/*
 * Callable object that navigates to the create_trabalho_screen route, with the trabalho id
 * appended as the path argument.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

internal class NavigateToCreateTrabalhoAction(
    private val navController: NavController,
    private val trabalhoId: Long,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(("create_trabalho_screen/" + trabalhoId))
    }
}
