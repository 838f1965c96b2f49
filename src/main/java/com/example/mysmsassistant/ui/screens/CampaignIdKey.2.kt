package com.example.mysmsassistant.ui.screens

/**
 * Chave estavel de cada campanha na lista.
 */
internal fun CampaignIdKey(
    it: CampaignStats
): Any {
    // The id must be unique in the list, or keyed lazy items clash.
    return it.id
}
