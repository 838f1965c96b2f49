/*
 * Stores a successful AI result in the screen's shared states, clears the processing flag and,
 * when new items exist, opens the add-product prompt for the first one.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.models.ItemUI

internal suspend fun processarComAiSucesso(
    titulo: String,
    itensParsed: List<ItemUI>,
    novos: List<ItemUI>,
    tituloSugerido: MutableState<String>,
    itensSugeridos: MutableState<List<ItemUI>>,
    itensPendentes: MutableState<List<ItemUI>>,
    isProcessing: MutableState<Boolean>,
    showAddProduto: MutableState<ItemUI?>,
) {
    tituloSugerido.value = titulo
    itensSugeridos.value = itensParsed
    itensPendentes.value = novos
    isProcessing.value = false
    // With an empty list of new items, showAddProduto keeps its current value.
    if (novos.isNotEmpty()) showAddProduto.value = novos.first()
}
