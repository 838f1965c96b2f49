/*
 * A (String) -> Unit callback that passes each raw string to setPendingCreatePreco, with no number
 * parsing here.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class SetPendingCreatePreco(private val pendingCreatePreco: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(value: String) = setPendingCreatePreco(pendingCreatePreco, value)
}
