/*
 * Shows the client error message in the theme's error color, and only when the message is not
 * blank.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ErroClienteText(
    erroClienteDelegate: androidx.compose.runtime.MutableState<String>
) {
    // A message that is empty or only whitespace renders nothing.
    if (getErroCliente(erroClienteDelegate).isNotBlank()) {
        Text(
            getErroCliente(erroClienteDelegate),
            color = MaterialTheme.colorScheme.error
        )
    }
}
