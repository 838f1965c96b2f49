/*
 * Starts follow-up plan generation when invoked as a click handler. It requires both the
 * instruction text and the API key to be non-blank, raises the shared loading flag, then launches
 * a FollowUpPlanRequest on the IO dispatcher. FollowUpPlanSuccess or FollowUpPlanFailure later
 * clears that flag.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.text.isBlank

internal class FollowUpPlanClick(
private val apiKey: String,
private val scope: CoroutineScope,
private val instrucaoFU: MutableState<String>,
private val isLoadingFU: MutableState<Boolean>,
private val context: Context,
private val orc: Orcamento,
private val followups: List<OrcamentoFollowUp>,
private val planoFU: MutableState<List<Pair<String, String>>>
) : () -> Unit {
override fun invoke() {
        // Blank input returns before the flag is set, so the button never enters its spinner
        // state.
        if (instrucaoFU.value.isBlank() || apiKey.isBlank()) return

        isLoadingFU.value = true

        scope.launch(Dispatchers.IO) {
            FollowUpPlanRequest(
                context,
                apiKey,
                orc,
                followups,
                instrucaoFU,
                planoFU,
                isLoadingFU
            ).invokeSuspend()
        }
    }
}
