/*
 * Closes the confirmation dialog by setting its shared flag to false, for use wherever a
 * no-argument callback is expected.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiOrcamentoSheetDismissAction(
    private val showConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showConfirm.value = false
    }
}
