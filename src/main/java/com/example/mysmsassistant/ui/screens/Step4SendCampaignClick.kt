/*
 * Handles the send-button click. It checks the campaign name first, then either the SMS message or
 * the email template, and stops at the first failed check with a short toast. Only when every
 * check passes does it launch Step4SaveCampaignAction in the given scope, handing over the same
 * state objects so the save writes its id and flag back into them.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class Step4SendCampaignClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val campaignName: MutableState<String>,
    private val tipoCampanha: MutableState<String>,
    private val mensagem: MutableState<TextFieldValue>,
    private val selectedEmailTemplate: MutableState<EmailTemplate?>,
    private val dbHelper: DatabaseHelper,
    private val selecionarTodos: Boolean,
    private val filters: List<Triple<String, String, String>>,
    private val columnTypes: Map<String, String>,
    private val savedCampanhaId: MutableState<Long>,
    private val saved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A name made only of whitespace counts as missing.
        if (step4CampaignName(campaignName).isBlank()) {
            Toast.makeText(
                context,
                context.getString(R.string.cc_enter_campaign_name),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The message is required only for "sms", so an email campaign can pass with empty text.
        if (step4TipoCampanha(tipoCampanha) == "sms" && step4Mensagem(mensagem).text.isBlank()) {
            Toast.makeText(context, context.getString(R.string.cc_write_message), Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The email template is checked only for "email". A type that is neither "sms" nor "email"
        // skips both checks and goes straight to saving.
        if (step4TipoCampanha(tipoCampanha) == "email" && step4SelectedEmailTemplate(
                selectedEmailTemplate
            ) == null
        ) {
            Toast.makeText(
                context,
                context.getString(R.string.cc_select_email_template),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // invoke returns before the save finishes. The outcome appears later through the toasts
        // and the saved state.
        scope.launch {
            Step4SaveCampaignAction(
                context,
                tipoCampanha,
                mensagem,
                dbHelper,
                selecionarTodos,
                filters,
                columnTypes,
                campaignName,
                savedCampanhaId,
                saved
            ).run()
        }
    }
}
