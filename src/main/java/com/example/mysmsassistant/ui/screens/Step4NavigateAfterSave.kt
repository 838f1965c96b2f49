/*
 * Sends the user on after a campaign is saved. An "email" campaign goes to the email route, and
 * any other type starts SendCampaignActivity.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class Step4NavigateAfterSave(
    private val navController: NavController,
    private val context: Context,
    private val tipoCampanha: MutableState<String>,
    private val savedCampanhaId: MutableState<Long>,
    private val campaignName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Only the exact value "email" takes the navigation branch. "sms", an empty string or any
        // other value starts the activity.
        if (step4TipoCampanha(tipoCampanha) == "email") {
            // The saved id becomes the last route segment. For example, id 42 gives
            // "send_email_screen/42".
            navController.navigate("send_email_screen/${step4SavedCampanhaId(savedCampanhaId)}")
        } else {
            context.startActivity(
                Intent(context, SendCampaignActivity::class.java).putExtra(
                    "campanha_id",
                    step4SavedCampanhaId(savedCampanhaId)
                ).putExtra("nome_campanha", step4CampaignName(campaignName))
            )
        }
    }
}
