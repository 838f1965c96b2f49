/*
 * Stores a lazy-list item lambda that inserts a fixed 24 dp vertical gap between sections.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object LargeSectionSpacer {
  /**
   * The LazyItemScope receiver lets it be passed directly as an item's content.
   */
  val content: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }
}
