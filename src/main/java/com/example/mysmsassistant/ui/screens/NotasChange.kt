/*
 * Builds an internal text-change callback that writes each new string into notas.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal fun NotasChange(
    notas: MutableState<String>
): (String) -> Unit = { notas.value = it }
