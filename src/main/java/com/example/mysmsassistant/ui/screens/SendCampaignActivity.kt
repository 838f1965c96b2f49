/*
 * Reads a campaign id from the launching intent and shows the send-campaign screen with that id
 * preselected.
 */
package com.example.mysmsassistant.ui.screens

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SendCampaignActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Yields -1 when the extra is absent.
        val preSelectedId = intent.getLongExtra("campanha_id", -1L)
        setContent {
            SendCampaignScreen(preSelectedId)
        }
    }
}
