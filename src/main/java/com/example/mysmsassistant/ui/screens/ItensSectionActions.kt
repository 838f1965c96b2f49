package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ItemUI

/** The items section's header action: the button that appends a blank item. */
internal class ItensSectionActions(private val itens: MutableState<List<ItemUI>>) : @Composable (RowScope) -> Unit {
    /**
     * The row scope is not used; the button is built by AddItemButtonContent from the shared items
     * state and run at once.
     */
    @Composable
    override fun invoke(scope: RowScope) = AddItemButtonContent(itens)()
}

/**
 * The icon has no content description because the text beside it already labels the button.
 */
internal val addItemLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, contentDescription = null)
    Text(stringResource(R.string.add_line))
}
