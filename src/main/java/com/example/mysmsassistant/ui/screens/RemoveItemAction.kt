/*
 * Removes the row at index from the shared item list when invoked as a no-argument callback.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

@Suppress("KotlinConstantConditions")
private class RemoveItemAction(
    private val itens: MutableState<List<ItemUI>>,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        // the last remaining item is never removed
        if (itens.value.size > 1) {
            // A new list is assigned rather than the old one mutated, so the state holder receives
            // a different reference.
            itens.value = itens.value.toMutableList().also { it.removeAt(index) }
        }
    }
}
