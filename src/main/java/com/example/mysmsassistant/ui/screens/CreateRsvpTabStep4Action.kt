/*
 * Click callback that sets the shared step state to 4, opening the fourth step.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateRsvpTabStep4Action(
    private val currentStepState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        setCurrentStep(currentStepState, 4)
    }
}
