/*
 * Callback that stores the edited unit price text in row index through updateItem.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

@Suppress("KotlinConstantConditions")
internal class UpdateItemPrecoAction(
    private val index: Int,
    private val item: ItemUI,
    private val itens: MutableState<List<ItemUI>>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // The text is stored as typed, without parsing.
        updateItem(itens, index, item.copy(precoUnitario = it))
    }
}
