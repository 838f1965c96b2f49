/*
 * Shows a clear button for the license key field only while its shared state is non-blank, and
 * tapping it empties that state, so the button disappears on the next recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Botão para limpar a chave instantaneamente
@Composable
internal fun KeyClearIcon(inputKeyDelegate: MutableState<String>) {
    var inputKey by inputKeyDelegate
    if (inputKey.isNotBlank())
        IconButton({ inputKey = "" }) { Icon(Icons.Default.Clear, null) }
}
