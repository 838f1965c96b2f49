/*
 * Callback that writes each edit of the participant search text into the shared query state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class RsvpDetailQueryChange(
    private val participantQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        participantQuery.value = value
    }

}
