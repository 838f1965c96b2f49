/*
 * Value-change callback that stores each edit of the product name in nomeProd.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SetNomeProd(
    private val nomeProd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nomeProd.value = value
    }
}
