/*
 * Function object that stores each new email text in the caller's shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class ClienteEmailChanged(
    private val clienteEmail: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) { clienteEmail.value = it }
}
