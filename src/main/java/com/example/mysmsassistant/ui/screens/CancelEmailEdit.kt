/*
 * Closes the email editor by clearing the shared editing flag, as a no-argument callback.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelEmailEdit(
    private val editingEmail: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingEmail.value = false
    }
}
