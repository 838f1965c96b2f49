/*
 * Opens the campaign editor for the campaign id passed in the intent, together with an optional
 * database name. If there is no id, the activity logs an error and closes before drawing anything.
 * Deleting the campaign in the screen also closes the activity.
 */
package com.example.mysmsassistant.ui.screens

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class EditCampaignActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val campanhaId = intent.getLongExtra("campanhaId", -1L)
        val dbName = intent.getStringExtra("db_name")

        // -1 is the default that getLongExtra returns when "campanhaId" is missing, so this check
        // catches a missing extra.
        if (campanhaId == -1L) {
            Log.e("EDIT_CAMPAIGN", "Invalid campaignId=$campanhaId -> finish()")
            finish()
            return
        }

        setContent {
            EditCampaignScreen(
                campaignId = campanhaId,
                dbNameFromIntent = dbName,
                onDelete = { finish() }
            )
        }
    }
}
