/*
 * Sets both the email-confirmation flag and the confirm flag, so the confirmation step opens with
 * email turned on.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiConfirmEmailOn(
    private val confirmEmail: MutableState<Boolean>,
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmEmail.value = true
        showConfirm.value = true
    }
}
