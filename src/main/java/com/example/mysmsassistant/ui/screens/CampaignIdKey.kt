/*
 * Maps a campaign state to its campaign id, for use as a list key.
 */
package com.example.mysmsassistant.ui.screens

internal object CampaignIdKey : (CampanhaSmsEstado) -> Any? {

    override fun invoke(p1: CampanhaSmsEstado): Any? {
        return p1.campanha.id
    }

}
