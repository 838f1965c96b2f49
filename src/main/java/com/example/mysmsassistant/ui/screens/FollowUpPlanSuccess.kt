/*
 * Stores a successfully generated plan in the shared state and clears the loading flag, which
 * takes the button out of its spinner state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class FollowUpPlanSuccess(
private val plano: List<Pair<String, String>>,
private val planoFU: MutableState<List<Pair<String, String>>>,
private val isLoadingFU: MutableState<Boolean>
) {
suspend fun invokeSuspend() {
        planoFU.value = plano
        isLoadingFU.value = false
    }
}
