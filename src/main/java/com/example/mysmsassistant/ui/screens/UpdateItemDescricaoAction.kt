/*
 * Callback that takes the edited description and stores it in row index through updateItem.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

@Suppress("KotlinConstantConditions")
internal class UpdateItemDescricaoAction(
    private val index: Int,
    private val item: ItemUI,
    private val itens: MutableState<List<ItemUI>>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Fields other than descricao come from the item captured at construction.
        updateItem(
            itens, index,
            item.copy(descricao = it)
        )
    }
}
