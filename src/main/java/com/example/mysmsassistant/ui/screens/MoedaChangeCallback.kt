/*
 * Callback object that copies each edit of the currency field into its state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class MoedaChangeCallback(
    private val moeda: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        moeda.value = p1
    }
}
