/*
 * When invoked, stores the captured campaign state as the item being edited in the shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EditingItemAction(val item: CampanhaSmsEstado, val editingItem: MutableState<CampanhaSmsEstado?>) : Function0<Unit> {
    override fun invoke() {
        editingItem.value = item
    }
}
