/*
 * Supplies a stored composable lambda that draws a 17 dp filled delete icon, tinted with the
 * theme's error color and labelled with the localized delete string.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

internal object ContactProfileDeleteIcon {
  /**
   * The tint is read from MaterialTheme during composition, so it follows whatever color scheme
   * surrounds the call site; the explicit size replaces the icon's default size.
   */
  val content: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.delete), modifier = Modifier.size(17.dp),
        tint = MaterialTheme.colorScheme.error)
  }
}
