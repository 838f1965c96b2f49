/*
 * Builds a private text-change callback that writes each new string into titulo.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun TituloChange(
    titulo: MutableState<String>
): (String) -> Unit = { titulo.value = it }
