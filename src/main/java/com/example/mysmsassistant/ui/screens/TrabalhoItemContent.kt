/*
 * Draws the card for the work entry at a given list index. Edit and details go to navigation
 * routes that carry the entry id, and delete stores that id in the shared dialog state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.mysmsassistant.models.Trabalho

internal class TrabalhoItemContent(
    private val items: List<Trabalho>,
    private val showDeleteDialog: MutableState<Long?>,
    private val navController: NavController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, i: Int) {
                // An index outside the list bounds makes this lookup throw.
                val trabalho = items[i]
                TrabalhoCard(
                    trabalho = trabalho,
                    onEditar = { navController.navigate("create_trabalho_screen/${trabalho.id}") },
                    onApagar = { showDeleteDialog.value = trabalho.id },
                    onAbrirDetalhes = { navController.navigate("trabalho_detail/${trabalho.id}") },
                )
    }
}
