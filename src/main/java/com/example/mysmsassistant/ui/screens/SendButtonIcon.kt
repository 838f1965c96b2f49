/*
 * Draws the send button's icon slot: a small progress spinner while a test send is in progress,
 * otherwise the send icon. Reading the flag during composition makes the slot redraw when the flag
 * changes.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SendButtonIcon(private val testSending: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        if (testSending.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Default.Send,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}
