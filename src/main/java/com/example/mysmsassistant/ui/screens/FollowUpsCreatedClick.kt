/*
 * Click handler that forwards the plan to the callback, reading planoFU.value at click time so the
 * latest generated plan is passed.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.Pair
import kotlin.Unit

internal class FollowUpsCreatedClick(
private val onFollowUpsCreated: ((List<Pair<String, String>>) -> Unit),
private val planoFU: MutableState<List<Pair<String, String>>>
) : () -> Unit {
override fun invoke() {
        onFollowUpsCreated(planoFU.value)
    }
}
