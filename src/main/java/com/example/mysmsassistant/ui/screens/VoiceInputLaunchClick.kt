/*
 * Adapts launchVoiceInput to a no-argument click handler by capturing the launcher, context and
 * target state, and always passes the fixed tag "followup" as its last argument.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class VoiceInputLaunchClick(
private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
private val context: Context,
private val voiceTarget: MutableState<String>
) : () -> Unit {
override fun invoke() {
launchVoiceInput(speechLauncher, context, voiceTarget, "followup")
}
}
