/*
 * Function object that, when invoked, navigates to the trabalho_detail route with tid interpolated
 * as its path argument.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

private class NavigateToTrabalhoDetail(
    private val navController: NavController,
    private val tid: Long?
) : () -> Unit {
    override fun invoke() {
        navController.navigate("trabalho_detail/$tid")
    }
}
