/*
 * Chooses the dictation button's icon, accessibility text and tint from the listening and
 * permission states. Listening takes priority, then permission is checked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

// Icone do botao de ditado: parar, microfone ou microfone desligado.
@Composable
internal fun VoiceTextFieldIcon(
    isListening: MutableState<Boolean>,
    hasPermission: MutableState<Boolean>,
) {
    // Stop is shown while listening, even if permission is missing. Otherwise it is Mic with
    // permission and MicOff without it.
    val icon = when {
        isListening(isListening) -> Icons.Default.Stop
        voicePermission(hasPermission) -> Icons.Default.Mic
        else -> Icons.Default.MicOff
    }
    // There are only two descriptions. The no-permission case uses the same text as the ready
    // case.
    val contentDesc = when {
        isListening(isListening) -> stringResource(R.string.vtf_stop)
        else -> stringResource(R.string.voice_dictation)
    }
    // The error color marks an active session, primary marks ready, and outline marks no
    // permission.
    val tint = when {
        isListening(isListening) -> MaterialTheme.colorScheme.error
        voicePermission(hasPermission) -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.outline
    }
    Icon(
        imageVector = icon,
        contentDescription = contentDesc,
        modifier = Modifier.size(22.dp),
        tint = tint,
    )
}
