/*
 * Renders the campaign states in a lazy column keyed by campaign id and gives every row the same
 * sending, template and subject state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailTemplate

@Composable
internal fun EmailCampaignsLazyList(
    items: List<CampanhaEmailEstado>,
    sendingItem: MutableState<CampanhaEmailEstado?>,
    selectedTemplate: MutableState<EmailTemplate?>,
    assunto: MutableState<String>,
) {
    LazyColumn {
        // The id key keeps a row's identity when the list reloads or reorders. Ids must be unique,
        // because duplicate keys make LazyColumn throw.
        items(
            items = items,
            key = EmailCampaignIdKey,
        ) { item ->
            EmailCampaignItem(item, sendingItem, selectedTemplate, assunto)
        }
    }
}
