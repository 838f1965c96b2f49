/*
 * Closes the confirmation prompt by setting the shared showConfirm state to false when invoked.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class AiTrabalhoSheetDismiss(private val showConfirm: MutableState<Boolean>) : Function0<Unit> {
  override fun invoke() {
    setShowConfirm(showConfirm, false)
  }
}
