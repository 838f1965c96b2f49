/*
 * Runs the follow-up plan call off the main thread and hands its outcome back on the main
 * dispatcher. There, either FollowUpPlanSuccess stores the returned pairs or FollowUpPlanFailure
 * reports the exception, and both paths clear the loading flag that FollowUpPlanClick set.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FollowUpPlanRequest(
private val context: Context,
private val apiKey: String,
private val orc: Orcamento,
private val followups: List<OrcamentoFollowUp>,
private val instrucaoFU: MutableState<String>,
private val planoFU: MutableState<List<Pair<String, String>>>,
private val isLoadingFU: MutableState<Boolean>
) {
suspend fun invokeSuspend() {
        try {
            val plano = chamarAiParaPlanoFollowUps(
                context = context,
                apiKey = apiKey,
                instrucao = instrucaoFU.value,
                orc = orc,
                followups = followups
            )
            withContext(Dispatchers.Main) {
                FollowUpPlanSuccess(plano, planoFU, isLoadingFU).invokeSuspend()
            }
        } catch (e: Exception) {
            // The switch to Main matters here because the failure path writes Compose state and
            // shows a Toast.
            withContext(Dispatchers.Main) {
                FollowUpPlanFailure(context, e, planoFU, isLoadingFU).invokeSuspend()
            }
        }
    }
}
