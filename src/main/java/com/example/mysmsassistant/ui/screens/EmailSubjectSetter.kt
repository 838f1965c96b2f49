/*
 * Callable that replaces the held e-mail subject state with every string passed in.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailSubjectSetter(private val emailSubject: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        emailSubject.value = it
    }
}
