/*
 * A function object that, when called, puts its item into showAddProduto so whatever observes that
 * state sees which item to add.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

internal class TrabalhoAiVoiceSheetShowAddAction(
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI>
) : () -> Unit {
    override fun invoke() {
        showAddProduto.value = item
    }
}
