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
    val lambda2: @Composable () -> Unit = { Text("Create note/list", modifier = Modifier.padding(12.dp)) }
    val lambda3: @Composable () -> Unit = { Text("Created notes", modifier = Modifier.padding(12.dp)) }
    val lambda30: @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = "Remove item") }
    val lambda31: @Composable () -> Unit = { Text("Add item") }
    val lambda32: @Composable RowScope.() -> Unit = { Text("Add") }
}
