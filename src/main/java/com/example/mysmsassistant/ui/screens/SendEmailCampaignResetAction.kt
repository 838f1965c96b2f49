/*
 * Builds a callback that clears the email send state, nulling the item being sent and the chosen
 * template and emptying the subject.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

internal fun sendEmailCampaignResetAction(
    sendingItem: MutableState<CampanhaEmailEstado?>,
    selectedTemplate: MutableState<EmailTemplate?>,
    assunto: MutableState<String>
): () -> Unit {
    return {
        sendingItem.value = null
            selectedTemplate.value = null
            assunto.value = ""
    }
}
