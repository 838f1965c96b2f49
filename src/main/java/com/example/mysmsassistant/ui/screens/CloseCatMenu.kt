/*
 * Callback object that closes the category menu by setting catExpanded to false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class CloseCatMenu(
    private val catExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        catExpanded.value = false
    }
}
