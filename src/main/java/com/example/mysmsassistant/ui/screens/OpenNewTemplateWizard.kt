/*
 * Click handler that opens the template wizard for a new template.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

internal class OpenNewTemplateWizard(
    private val editTemplate: MutableState<EmailTemplate?>,
    private val showWizard: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Clearing editTemplate first means no earlier selected template remains when the wizard
     * opens.
     */
    override fun invoke() { editTemplate.value = null; showWizard.value = true }
}
