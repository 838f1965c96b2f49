/*
 * Wraps the eye icon in a clickable button that inverts showAnthropicKey on each tap. AiKeySection
 * reads that state to switch masking, and the icon redraws from it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Toggle key visibility — icon and toggle clickable. */
@Composable
internal fun AiKeyVisibilityToggle(showAnthropicKey: MutableState<Boolean>) {
    IconButton(
        onClick = { showAnthropicKey.value = !showAnthropicKey.value }
    ) {
        AiKeyVisibilityIcon(showAnthropicKey)
    }
}
