/*
 * Shows a 16 dp eye icon chosen from the Boolean state: VisibilityOff while it is true, Visibility
 * while it is false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun VisibilityToggleIcon(
    showKeyDelegate: MutableState<Boolean>
) {
    // Reading value here subscribes this composable to the state, so it recomposes and swaps the
    // icon when the state changes.
    Icon(
    imageVector = if (showKeyDelegate.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
    contentDescription = null,
    modifier = Modifier.size(16.dp)
    )
}
