/*
 * Saves a suggested item as an active product built from the form states, then switches to the
 * main thread to drop it from the pending list and open the form for the next pending item, or
 * close it when none remain.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun salvarProdutoSugestao(
    db: DatabaseHelper,
    refProd: MutableState<String>,
    catId: MutableState<Long>,
    nomeProd: MutableState<String>,
    precoProd: MutableState<String>,
    itensPendentes: MutableState<List<ItemUI>>,
    item: ItemUI,
    showAddProduto: MutableState<ItemUI?>
) {
    // Runs before the insert so that saveProduto always follows the table setup step, even on
    // first use.
    db.ensureProdutosTables()
    // A price that does not parse, such as "12,5" or an empty field, is stored as 0.0 instead of
    // failing the save.
    db.saveProduto(
        Produto(
            referencia = refProd.value,
            categoriaId = catId.value,
            nome = nomeProd.value,
            preco = precoProd.value.toDoubleOrNull() ?: 0.0,
            ativo = true
        )
    )
    // Drop the saved item from the pending list and show the next one
    withContext(Dispatchers.Main) {
        // Matching is by descricao, so every pending item with the same description is removed,
        // not just this instance.
        val restantes = itensPendentes.value.filter { it.descricao != item.descricao }
        itensPendentes.value = restantes
        showAddProduto.value = restantes.firstOrNull()
    }
}
