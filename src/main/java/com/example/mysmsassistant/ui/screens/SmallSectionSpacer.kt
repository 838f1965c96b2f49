/*
 * Stores a lazy-list item lambda that inserts a fixed 8 dp vertical gap.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SmallSectionSpacer {
  /**
   * The 8 dp here is one third of the large spacer's 24 dp.
   */
  val content: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
  }
}
