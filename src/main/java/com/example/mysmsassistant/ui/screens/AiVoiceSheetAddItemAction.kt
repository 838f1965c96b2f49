/*
 * A no-argument callback that, when invoked, puts its item into showAddProduto, replacing any
 * earlier value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

internal class AiVoiceSheetAddItemAction(
    private val item: ItemUI,
    private val showAddProduto: MutableState<ItemUI?>
) : Function0<Unit> {
    override fun invoke() {
        showAddProduto.value = item
    }
}
