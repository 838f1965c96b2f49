/*
 * A mic icon button that hands the caller's speech launcher, context and voiceTarget state to
 * launchVoiceInput, with "message" as the target key.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AiVoiceButton(
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    voiceTarget: MutableState<String>
) {
    IconButton(
        onClick = {
            // the dictated text goes to the message field
            launchVoiceInput(speechLauncher, context, voiceTarget, "message")
        }
    ) {
        // The null content description gives screen readers no label for this button.
        Icon(Icons.Default.Mic, contentDescription = null)
    }
}
