/*
 * Click handler that opens the wizard by setting showWizard to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenWizard(
    private val showWizard: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() { showWizard.value = true }
}
