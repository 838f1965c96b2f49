/*
 * Dismiss callback that closes the category dropdown by setting the shared expanded flag to false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class FecharDropdownCategoria(
    private val catExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        catExpanded.value = false
    }
}
