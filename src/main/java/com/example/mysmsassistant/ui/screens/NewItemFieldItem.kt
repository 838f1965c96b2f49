/*
 * Shows a single-line text field inside a lazy list item, bound to the shared new-item text that
 * the add button later reads and clears.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class NewItemFieldItem(
    private val newItemState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        OutlinedTextField(
            value = newItemState.value,
            onValueChange = remember(newItemState) { NewItemChangeLambda(newItemState) },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsNotesScreenKt.newItemFieldLabel,
            singleLine = true
        )
    }
}
