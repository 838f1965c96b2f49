/*
 * Builds a click handler that opens the orcamento_detail route for t's orcamentoId and does
 * nothing when that id is not positive.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavController

import com.example.mysmsassistant.models.Trabalho

private fun ViewQuoteAction(
    t: Trabalho,
    navController: NavController
): () -> Unit = {
    val orcamentoId = t.orcamentoId
    if (orcamentoId > 0L) {
        navController.navigate("orcamento_detail/$orcamentoId")
    }
}
