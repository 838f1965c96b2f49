/*
 * Composable icon button that starts voice input when clicked, wiring its launcher, context and
 * target state into a VoiceInputAction.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class VoiceInputButton(
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val voiceTarget: MutableState<String>,
    private val icon: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new action object is built on each recomposition, and it holds only these references,
        // so each one launches with the same launcher and target.
        val onClick = VoiceInputAction(this.speechLauncher, this.context, this.voiceTarget)
        // The supplied icon composable is used directly as the button content.
        IconButton(onClick = onClick, content = icon)
    }
}
