/*
 * A zero-argument click callback that navigates the held controller to the route
 * "create_orcamento_screen" every time it runs.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CreateOrcamentoClick(
    private val navController: NavController,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        navController.navigate("create_orcamento_screen")
    }
}
