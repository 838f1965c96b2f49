/*
 * Callable object that opens the orcamento_detail route for the trabalho's linked orcamento.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController
import com.example.mysmsassistant.models.Trabalho

internal class NavigateToOrcamentoAction(
    private val trabalho: Trabalho,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        // An id of zero or below does nothing; for example, orcamentoId 7 navigates to
        // orcamento_detail/7.
        trabalho.orcamentoId.takeIf { it > 0L }?.let {
            navController.navigate(("orcamento_detail/" + it))
        }
    }
}
