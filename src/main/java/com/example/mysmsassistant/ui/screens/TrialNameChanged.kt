/*
 * A function object that stores each new trial name string into the given MutableState.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TrialNameChanged(
    private val trialName: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        trialName.value = it
    }
}
