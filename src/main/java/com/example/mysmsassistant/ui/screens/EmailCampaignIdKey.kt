/*
 * Supplies the lazy-list key by reading each campaign state's campaign id.
 */
package com.example.mysmsassistant.ui.screens

internal val EmailCampaignIdKey = { it: CampanhaEmailEstado -> it.campanha.id }
