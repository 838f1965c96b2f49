/*
 * Flips the Boolean state on each call, so composables that read it recompose.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleShowKey(
    private val showKeyDelegate: MutableState<Boolean>
) : Function0<Unit>{

    override operator fun invoke() {
        showKeyDelegate.value = !showKeyDelegate.value
    }
}
