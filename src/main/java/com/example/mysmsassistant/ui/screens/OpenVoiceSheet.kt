/*
 * A no-argument callback that passes true to setShowVoiceSheet; nothing here ever passes false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class OpenVoiceSheet(private val showVoiceSheet: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        setShowVoiceSheet(showVoiceSheet, true)
    }
}
