/*
 * Maps a follow-up to a list key made of its id prefixed with fu_.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.OrcamentoFollowUp

internal object FollowUpKey : (OrcamentoFollowUp) -> String {
    override fun invoke(fu: OrcamentoFollowUp): String {
        return "fu_${fu.id}"
    }
}
