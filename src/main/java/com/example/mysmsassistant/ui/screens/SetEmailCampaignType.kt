/*
 * Wraps a campaign-type state as a no-argument callback that sets the type to email when it is
 * invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class SetEmailCampaignType(private val tipoCampanha: MutableState<String>) :
    (() -> Unit) {
    override fun invoke() {
        step4SetTipoCampanha(tipoCampanha, "email")
    }

}
