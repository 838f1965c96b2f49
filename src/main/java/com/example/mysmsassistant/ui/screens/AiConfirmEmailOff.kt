/*
 * Clears the email-confirmation flag and raises the confirm flag, so a confirmation step opens
 * with email turned off.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiConfirmEmailOff(
    private val confirmEmail: MutableState<Boolean>,
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmEmail.value = false
        showConfirm.value = true
    }
}
