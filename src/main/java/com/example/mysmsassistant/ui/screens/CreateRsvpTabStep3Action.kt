/*
 * Click callback that sets the shared step state to 3, opening the third step.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateRsvpTabStep3Action(
    private val currentStepState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        setCurrentStep(currentStepState, 3)
    }
}
