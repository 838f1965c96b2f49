/*
 * Renders the localized no-changes-registered message as a lazy-list item, using the theme's
 * outline color and small body typography.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

internal object NoChangesRegisteredText {
  /**
   * Color and style are looked up from MaterialTheme during composition, so they follow the
   * surrounding theme.
   */
  val content: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.ec_no_changes_registered),
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodySmall)
  }
}
