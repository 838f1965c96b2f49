package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Atualiza o e-mail e, se ainda vazio, o e-mail de teste ao digitar
internal class EmailChangeHandler(
    private val inputEmailDelegate: MutableState<String>,
    private val trialEmailDelegate: MutableState<String>
) : (String) -> Unit {
    private var inputEmail by inputEmailDelegate
    private var trialEmail by trialEmailDelegate

    override fun invoke(it: String) {
        // Surrounding spaces are dropped on every keystroke, so the stored email never begins or
        // ends with whitespace.
        inputEmail = it.trim()
        // The trial email is filled only while blank, so once set it keeps its value when the main
        // email changes.
        if (trialEmail.isBlank())
            trialEmail = it.trim()
    }
}
