/*
 * Wraps one campaign card so that tapping it makes that campaign the one to send and clears the
 * shared template and subject state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

@Composable
internal fun EmailCampaignItem(
    campanhaEstado: CampanhaEmailEstado,
    sendingItem: MutableState<CampanhaEmailEstado?>,
    selectedTemplate: MutableState<EmailTemplate?>,
    assunto: MutableState<String>,
) {
    // Abre o envio desta campanha com template e assunto limpos
    EmailCampanhaCard(campanhaEstado) {
        // All three states are shared by every row, so the last tapped card wins.
        sendingItem.value = campanhaEstado
        selectedTemplate.value = null
        assunto.value = ""
    }
}
