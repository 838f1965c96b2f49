package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

/**
 * Step4ClearPreviewNested : ferme l'aperçu du modèle d'e-mail depuis le contenu de la fenêtre d'aperçu.
 */
internal data class Step4ClearPreviewNested(
    val previewEmailTemplate: MutableState<EmailTemplate?>
) : () -> Unit {
    /**
     * Same effect as Step4ClearPreview: writing null into the shared preview state closes it.
     */
    override fun invoke() { step4FilteredClientsSetPreview(previewEmailTemplate, null) }
}
