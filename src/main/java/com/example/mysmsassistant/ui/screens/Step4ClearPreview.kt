/*
 * Clears the e-mail template preview when invoked as a no-argument function, by passing null and
 * the preview state to step4FilteredClientsSetPreview.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

/**
 * Step4ClearPreview : ferme l'aperçu du modèle d'e-mail.
 */
internal data class Step4ClearPreview(
    val previewEmailTemplate: MutableState<EmailTemplate?>
) : () -> Unit {
    override fun invoke() { step4FilteredClientsSetPreview(previewEmailTemplate, null) }
}
