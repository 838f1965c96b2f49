/*
 * Builds a private text-change callback that writes each new string into moeda.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun MoedaChange(
    moeda: MutableState<String>
): (String) -> Unit = { moeda.value = it }
