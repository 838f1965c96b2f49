package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable

/**
 * Fills a required composable slot while drawing nothing.
 */
internal object `ComposableSingletons$ContactProfileScreenKt$23` {
  // Emits nothing.
  val content: @Composable () -> Unit = {
  }
}
