package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Lazy list entry holding the text field for a new item's text.
 */
private class NewItemFieldItem(
    private val newItemState: MutableState<String>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        OutlinedTextField(
            value = newItemState.value,
            onValueChange = remember(newItemState) { NewItemChangeLambda(newItemState) },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$NotesScreenKt`.INSTANCE.`getLambda_31$app_release`(),
            singleLine = true
        )
    }
}
