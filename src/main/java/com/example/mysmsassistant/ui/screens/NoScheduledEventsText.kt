/*
 * Emits the localized no-scheduled-events message as lazy-list item content, muted with the
 * outline color and small body typography.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

internal object NoScheduledEventsText {
  /**
   * Theme values are read during composition, so this text changes when the enclosing theme
   * changes.
   */
  val content: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.no_scheduled_events),
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodySmall)
  }
}
