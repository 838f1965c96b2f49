package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Formata a chave em tempo real (maiúsculas e sem espaços nas pontas)
internal class KeyChangeHandler(
    private val inputKeyDelegate: MutableState<String>
) : (String) -> Unit {
    private var inputKey by inputKeyDelegate

    override fun invoke(it: String) {
        // Trimming and uppercasing on each change keep the key in one canonical form, e.g. " ab-12
        // " becomes "AB-12".
        inputKey = it.trim().uppercase()
    }
}
