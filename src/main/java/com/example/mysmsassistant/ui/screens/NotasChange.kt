package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Returns a handler that stores each edit into notas unchanged.
 */
private fun NotasChange(
    notas: MutableState<String>
): (String) -> Unit = { notas.value = it }
