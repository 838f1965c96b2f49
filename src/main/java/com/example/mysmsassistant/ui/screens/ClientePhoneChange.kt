/*
 * Builds a private text-change callback that stores each new string into clientePhone.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun ClientePhoneChange(
    clientePhone: MutableState<String>
): (String) -> Unit = { clientePhone.value = it }
