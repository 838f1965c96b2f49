/*
 * Click handler that makes step 2 the current step in the shared step state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class StepTwoHeaderClick(
    private val currentStep: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        currentStep.value = 2
    }
}
