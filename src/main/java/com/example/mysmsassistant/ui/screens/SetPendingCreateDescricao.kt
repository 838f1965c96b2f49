/*
 * Turns setPendingCreateDescricao into a (String) -> Unit callback that passes each value on
 * unchanged.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class SetPendingCreateDescricao(private val pendingCreateDescricao: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(value: String) = setPendingCreateDescricao(pendingCreateDescricao, value)
}
