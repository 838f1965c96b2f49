package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

internal class ItemTextChangedAction(
    private val index: Int,
    private val item: ItemUI,
    private val itens: MutableState<List<ItemUI>>,
) : Function1<String, Unit> {
    /**
     * Only descricao changes; other fields come from the item captured at construction.
     */
    override fun invoke(it: String) {
        updateItem(itens, index, item.copy(descricao = it))
    }
}
