/*
 * Renders a text button that appends one default ItemUI to the shared item list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI

internal class AddItemButtonContent(private val itens: MutableState<List<ItemUI>>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Builds a new list so the state sees a changed value.
        TextButton(
            onClick = { itens.value = itens.value + ItemUI() },
            content = addItemLabel
        )
    }
}
