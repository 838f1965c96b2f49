package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

internal class SearchClearButtonContent(
    private val searchQuery: MutableState<String>,
) : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // The clear button is shown only while there is something to clear.
        if (searchQuery.value.isNotBlank()) {
            // Clearing sets the query to an empty string, never null, so readers of the state
            // always get a String.
            IconButton(onClick = { searchQuery.value = "" }) {
                Icon(Icons.Default.Close, contentDescription = "Limpar")
            }
        }
    }
}
