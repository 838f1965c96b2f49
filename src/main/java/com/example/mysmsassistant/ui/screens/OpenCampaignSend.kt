/*
 * Builds a click handler that starts EnviarSmsCampanhaActivity for one campaign, passing its id
 * and name as the campanha_id and nome_campanha intent extras.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import androidx.navigation.NavController

/**
 * Abre o ecra de envio de SMS da campanha.
 */
internal fun OpenCampaignSend(
    navController: NavController?,
    context: Context,
    camp: CampaignStats
): () -> Unit {
    return {
        // Nothing is started when navController is null.
        navController?.let {
            val id = camp.id
            val nome = camp.nome
            context.startActivity(
                Intent(context, EnviarSmsCampanhaActivity::class.java)
                    .putExtra("campanha_id", id)
                    .putExtra("nome_campanha", nome)
            )
        }
    }
}
