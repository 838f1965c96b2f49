/*
 * Reports a failed plan request on the main thread. It shows a long Toast built from the
 * error_message string resource, clears any earlier plan and drops the loading flag.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class FollowUpPlanFailure(
private val context: Context,
private val e: Exception,
private val planoFU: MutableState<List<Pair<String, String>>>,
private val isLoadingFU: MutableState<Boolean>
) {
suspend fun invokeSuspend() {
        Toast.makeText(context, context.getString(
            com.example.mysmsassistant.R.string.error_message,
            e.message?:""
        ), Toast.LENGTH_LONG).show()
        planoFU.value = emptyList()
        isLoadingFU.value = false
    }
}
