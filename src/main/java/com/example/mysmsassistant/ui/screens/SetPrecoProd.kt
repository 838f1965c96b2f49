/*
 * Value-change callback that stores the price text in precoProd without parsing it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SetPrecoProd(
    private val precoProd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        precoProd.value = value
    }
}
