/*
 * Callable that stores each received string as the test phone state value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TestPhoneSetter(private val testPhone: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        testPhone.value = it
    }
}
