/*
 * Function object that stores each new phone text in the caller's shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class ClientePhoneChanged(
    private val clientePhone: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) { clientePhone.value = it }
}
