/*
 * Callback that opens the voice sheet by setting its shared flag to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class ShowVoiceSheet(private val showVoiceSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showVoiceSheet.value = true }
}
