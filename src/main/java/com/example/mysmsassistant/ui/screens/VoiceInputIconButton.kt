/*
 * Shows a microphone icon button that, when clicked, calls launchVoiceInput through
 * VoiceInputLaunchClick with the given launcher, context and target state.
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
internal fun VoiceInputIconButton(
speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
context: Context,
voiceTarget: MutableState<String>
) {
        IconButton(
            onClick = VoiceInputLaunchClick(speechLauncher, context, voiceTarget),
            content = { Icon(Icons.Default.Mic, contentDescription = null) }
        )
}
