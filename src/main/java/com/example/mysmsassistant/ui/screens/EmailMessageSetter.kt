/*
 * Callable that overwrites the held e-mail message state with each string it receives, rather than
 * appending.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailMessageSetter(private val emailMessage: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        emailMessage.value = it
    }
}
