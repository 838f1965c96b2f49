/*
 * Saves a campaign from the step-four state. It prepares the message text, writes the campaign on
 * the IO dispatcher, then stores the returned id, raises the saved flag and shows a short
 * confirmation toast. Any exception caught along the way is shown in a long error toast instead.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class Step4SaveCampaignAction(
    private val context: Context,
    private val tipoCampanha: MutableState<String>,
    private val mensagem: MutableState<TextFieldValue>,
    private val dbHelper: DatabaseHelper,
    private val selecionarTodos: Boolean,
    private val filters: List<Triple<String, String, String>>,
    private val columnTypes: Map<String, String>,
    private val campaignName: MutableState<String>,
    private val savedCampanhaId: MutableState<Long>,
    private val saved: MutableState<Boolean>,
) {
    /**
     * This is suspending, so it must be called from a coroutine. After withContext returns, the
     * code continues on the caller's dispatcher, so the state updates and toasts happen there
     * rather than on IO.
     */
    suspend fun run() {
        try {
            // Accents are stripped from SMS text
            val msgFinal = if (step4TipoCampanha(tipoCampanha) == "sms") removerAcentos(
                step4Mensagem(mensagem).text
            ) else step4Mensagem(
                mensagem
            ).text
            // The database write runs on the IO dispatcher. Its returned id is what the caller's
            // savedCampanhaId holds afterwards.
            val id = withContext(Dispatchers.IO) {
                saveCampaignInBackground(
                    dbHelper,
                    msgFinal,
                    selecionarTodos,
                    filters,
                    columnTypes,
                    campaignName,
                    tipoCampanha
                )
            }
            // The id is stored before the flag is raised. Anything reacting to saved therefore
            // already sees the new id.
            setSavedCampanhaId(savedCampanhaId, id)
            setSaved(saved, true)
            Toast.makeText(
                context,
                context.getString(R.string.campaign_created),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            // A null exception message is passed as an empty string to the error format.
            Toast.makeText(
                context,
                context.getString(R.string.error_message, e.message ?: ""),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
