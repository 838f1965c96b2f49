package com.example.mysmsassistant.ui.screens

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

/**
 * EnviarSmsCampanhaActivity — Activity para envio de SMS em campanhas.
 *
 * [EN] Activity for sending SMS for campaigns.
 *
 * [PT] Activity para envio de SMS em campanhas.
 *
 */
class EnviarSmsCampanhaActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 marks a missing id, since getLongExtra returns this default when campanha_id is
        // absent.
        val campanhaId = intent.getLongExtra("campanha_id", -1L)
        // A missing name becomes an empty string, never null.
        val nomeCampanha = intent.getStringExtra("nome_campanha") ?: ""

        setContent {
            // Without a valid id the send screen is never built; only an error text is shown.
            if (campanhaId != -1L) {
                EnviarSmsCampanhaScreen(
                    campanhaId = campanhaId,
                    nomeCampanha = nomeCampanha
                )
            } else {
                Text(stringResource(R.string.esms_error_loading_campaign))
            }
        }
    }
}
