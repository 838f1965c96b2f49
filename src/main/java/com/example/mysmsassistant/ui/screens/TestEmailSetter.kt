/*
 * Callable that stores each received string as the test e-mail state value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class TestEmailSetter(private val testEmail: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        testEmail.value = it
    }
}
