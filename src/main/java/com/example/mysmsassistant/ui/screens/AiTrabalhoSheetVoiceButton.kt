/*
 * Draws a microphone icon button that starts speech input for the plan instruction. It passes the
 * launcher, the context and the shared voice target state to launchVoiceInput, together with the
 * fixed target key "plan". The speech result is handled by whatever callback owns speechLauncher.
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

internal class AiTrabalhoSheetVoiceButton(
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val voiceTargetState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // The "plan" key is passed so that launchVoiceInput can record which field the recognised
        // text belongs to.
        IconButton(
            onClick = { launchVoiceInput(speechLauncher, context, voiceTargetState, "plan") }
        ) { Icon(Icons.Default.Mic, contentDescription = null) }
    }
}
