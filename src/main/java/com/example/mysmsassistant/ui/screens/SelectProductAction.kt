/*
 * Click action that copies a chosen product's name and its price, as text, into the item at one
 * index.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto

internal class SelectProductAction(
    private val index: Int,
    private val item: ItemUI,
    private val prod: Produto,
    private val itens: MutableState<List<ItemUI>>,
) : Function0<Unit> {
    override fun invoke() {
        // All other item fields keep their captured values.
        updateItem(itens, index, item.copy(descricao = prod.nome, precoUnitario = prod.preco.toString()))
    }
}
