/*
 * Draws the eye icon for the key field: a crossed-out eye while the key is shown and an open eye
 * while it is masked, so the icon shows what a tap will do. It has no content description.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Toggle key visibility — icon. */
@Composable
internal fun AiKeyVisibilityIcon(showAnthropicKey: MutableState<Boolean>) {
    Icon(
        if (showAnthropicKey.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        null
    )
}
