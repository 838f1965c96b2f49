/*
 * Builds the LazyColumn items for the filtered trabalhos. Each card navigates to the edit or
 * detail route with its id, and the delete action stores that id in the dialog state to ask for
 * confirmation.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.models.Trabalho

// TrabalhosListLazyContent
// Content da LazyColumn com keys estaveis.
internal class TrabalhosListLazyContent(
    private val filtrados: List<Trabalho>,
    private val showDeleteDialog: MutableState<Long?>,
    private val navController: NavController,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val lazyColumn = scope
        // Keys are trabalho ids, so items keep their state when the filter reorders or removes
        // rows.
        lazyColumn.items(
            count = filtrados.size,
            key = { filtrados[it].id },
        ) { idx ->
            val trabalho = filtrados[idx]
            TrabalhoCard(
                trabalho = trabalho,
                onEditar = { navController.navigate("create_trabalho_screen/${trabalho.id}") },
                onApagar = { showDeleteDialog.value = trabalho.id },
                onAbrirDetalhes = { navController.navigate("trabalho_detail/${trabalho.id}") },
            )
        }
        // Trailing spacer after the last card, added even when the list is empty.
        lazyColumn.item { Spacer(Modifier.height(16.dp)) }
    }
}
