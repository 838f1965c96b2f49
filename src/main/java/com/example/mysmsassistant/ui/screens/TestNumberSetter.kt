/*
 * Stores each received string as the test phone number state's value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class TestNumberSetter(private val testNumber: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { testNumber.value = it }
}
