/*
 * Value-change callback that stores each edit of the product reference in refProd.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SetRefProd(
    private val refProd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        refProd.value = value
    }
}
