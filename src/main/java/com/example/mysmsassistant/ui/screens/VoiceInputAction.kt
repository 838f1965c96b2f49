/*
 * Zero-argument click handler that starts voice input through the given launcher, passing along
 * the context and the target state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

class VoiceInputAction(
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val voiceTarget: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The fixed "message" argument is passed to launchVoiceInput unchanged on every call.
        launchVoiceInput(this.speechLauncher, this.context, this.voiceTarget, "message")
    }
}
