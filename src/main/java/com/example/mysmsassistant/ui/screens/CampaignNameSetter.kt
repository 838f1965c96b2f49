/*
 * Stores each received string as the campaign name state's new value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class CampaignNameSetter(private val campaignName: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        campaignName.value = it
    }
}
