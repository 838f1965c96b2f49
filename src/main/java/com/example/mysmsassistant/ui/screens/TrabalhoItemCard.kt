/*
 * Wraps one Trabalho in a Material 3 card with 12 dp rounded corners and 2 dp elevation, for use
 * as a lazy list item. The card body is handed to TrabalhoCardContent, which gets the same
 * trabalho, shared orcamentoNumero state and NavController given at construction.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.mysmsassistant.models.Trabalho

import androidx.compose.ui.unit.dp

internal class TrabalhoItemCard(
    private val trabalho: Trabalho,
    private val orcamentoNumero: MutableState<String>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // No modifier is passed, so the card's size follows its content.
            Card(
                shape = RoundedCornerShape(12.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                content = { TrabalhoCardContent(trabalho, orcamentoNumero, navController) }
            )
        }
    }
}
