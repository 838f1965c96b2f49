/*
 * Shows the client error text in the theme's error colour, and draws nothing when getErroCliente
 * returns a blank string.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClienteErrorText(private val erroCliente: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // A string of only whitespace also counts as blank.
        if (getErroCliente(erroCliente).isBlank()) {
            return
        }
        Text(text = getErroCliente(erroCliente), color = MaterialTheme.colorScheme.error)
    }
}
