/*
 * A callback that writes the typed text into the new-status label state as given, without trimming
 * or checks.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SetNewStatusLabel(
    private val newStatusLabel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(label: String) {
        newStatusLabel.value = label
    }
}
