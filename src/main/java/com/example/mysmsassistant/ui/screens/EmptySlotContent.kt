/*
 * Gives callers a no-op composable for filling a required content slot.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable

internal object EmptySlotContent {
  // Emits nothing.
  val content: @Composable () -> Unit = {
  }
}
