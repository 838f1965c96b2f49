package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The notes screen's fixed lambdas: the two tab labels and the list dialog's item controls.
 */
internal object ComposableSingletonsNotesScreenKt {
    /**
     * The tab labels and the add-item texts are hard-coded English rather than string resources.
     * Each one is a single fixed lambda instance.
     */
    val createTabLabel: @Composable () -> Unit = { Text("Create note/list", modifier = Modifier.padding(12.dp)) }
    val createdTabLabel: @Composable () -> Unit = { Text("Created notes", modifier = Modifier.padding(12.dp)) }
    /**
     * The description is the only label screen readers get for this icon-only remove control.
     */
    val removeItemIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = "Remove item") }
    val newItemFieldLabel: @Composable () -> Unit = { Text("Add item") }
    val addButtonLabel: @Composable RowScope.() -> Unit = { Text("Add") }
}
