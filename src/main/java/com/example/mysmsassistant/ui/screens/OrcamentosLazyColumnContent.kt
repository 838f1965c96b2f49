/*
 * Renders the filtered budgets as cards, followed by a footer. A card click navigates to that
 * budget's detail route, while delete only records its id to open the confirmation dialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mysmsassistant.models.OrcamentoResumo

internal class OrcamentosLazyColumnContent(private val filtrados: List<OrcamentoResumo>, private val navController: NavController, private val showDeleteDialog: MutableState<Long?>) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Keys are budget ids, so they must be unique; Compose throws on duplicate keys.
        scope.items(filtrados.size, key = { index: Int -> filtrados[index].orcamento.id }) { index ->
            val resumo = filtrados[index]
            OrcamentoCard(
                resumo = resumo,
                onClick = { navController.navigate("orcamento_detail/${resumo.orcamento.id}") },
                onDelete = { showDeleteDialog.value = resumo.orcamento.id }
            )
        }
        scope.item { OrcamentosListFooter() }
    }
}
